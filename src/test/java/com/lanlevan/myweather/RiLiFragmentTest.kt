/*
 * Drives the calendar tab from MainActivity and checks it against the lunar-calendar library.
 * Expected almanac text is computed locally per date. Month grid cells are found by adding the
 * blank cells before day 1 to the day of the month. A second test calls the almanac service
 * directly and checks that a request without the key or with an impossible date is rejected by the
 * parser.
 */
package com.lanlevan.myweather

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.fragment.RiLiFragment
import com.lanlevan.myweather.tools.CommonTools
import com.nlf.calendar.Solar
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import rx.schedulers.Schedulers

/** The calendar tab, and the almanac service through the app's request code. */
@Config(qualifiers = "w360dp-h1400dp") // tall enough for every row of a month grid
class RiLiFragmentTest : AppTest() {

    /**
     * Expected lunar values come from the lunar-calendar library rather than from the service.
     */
    private fun lunar(d: LocalDate) = Solar.fromYmd(d.year, d.monthValue, d.dayOfMonth).lunar
    private fun nongLi(d: LocalDate) = lunar(d).let { "${it.yearInGanZhi}年${it.monthInChinese}月${it.dayInChinese}" }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /** The cell of [d] in its month page, after the blank cells of the week before day 1. */
    private fun cell(pager: ViewPager, d: LocalDate): View {
        val grid = (pager.adapter as TabViewPagerAdapter).getItem(d.monthValue - 1).requireView() as RecyclerView
        // The blanks before day 1 equal its day-of-week mod 7, so Sunday adds 0. For a month
        // starting on Wednesday, day 10 sits at 3 + 9 = 12.
        val position = d.withDayOfMonth(1).dayOfWeek.value % 7 + d.dayOfMonth - 1
        return grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.llAll)
    }

    @Test
    fun calendarOpensOnTodayAndTappedDayShowsItsAlmanacWeatherAndBackground() {
        Constans.city = "北京"; Constans.lat = "39.9"; Constans.lng = "116.4"; Constans.xieYiShow = "1"
        val main = launch(MainActivity::class.java).get()
        // The calendar reads the forecast that the home tab stores, so the test waits for it
        // first.
        assertTrue(waitUntil { Constans.my7DaysWeather!!.isNotEmpty() }) // the home tab stores the forecast
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        Thread.sleep(510) // MainActivity's tab guard (fastClick) reads the real clock
        main.findViewById<View>(R.id.llRiLi).performClick()
        ShadowLooper.idleMainLooper()
        val tab = main.supportFragmentManager.findFragmentByTag("RiLiFragment") as RiLiFragment
        val v = tab.requireView()
        val pager = v.findViewById<ViewPager>(R.id.viewPager)
        val today = LocalDate.now()
        assertTrue(waitUntil { v.text(R.id.tvNongLi) == nongLi(today) })
        assertEquals("北京", v.text(R.id.tvCity))
        assertEquals("${today.year}年${today.monthValue}月", v.text(R.id.tvMonth))
        // Pages are indexed from 0, so month m is page m-1.
        assertEquals(today.monthValue - 1, pager.currentItem)
        assertEquals("今天", cell(pager, today).text(R.id.tvDay))
        assertTrue(cell(pager, today).isSelected)

        // The next day, or the previous one on the year's last day, so the chosen day stays in the
        // one year the calendar shows.
        val day = if (today.dayOfYear < today.lengthOfYear()) today.plusDays(1) else today.minusDays(1)
        pager.currentItem = day.monthValue - 1 // swipe to its month
        cell(pager, day).performClick()
        assertTrue(waitUntil { v.text(R.id.tvNongLi) == nongLi(day) })
        assertEquals("宜：" + lunar(day).dayYi.joinToString(" "), v.text(R.id.tvYi))
        assertEquals("忌：" + lunar(day).dayJi.joinToString(" "), v.text(R.id.tvJi))
        assertTrue(cell(pager, day).isSelected)
        assertFalse(cell(pager, today).isSelected)
        // A day outside the stored forecast has no entry. Its cell then shows only "°", and the
        // background string is expected to be empty.
        val forecast = CommonTools.get7DayBeanList().firstOrNull { it.time.take(10) == day.toString() }
        assertEquals((forecast?.wenDuMax ?: "") + "°", cell(pager, day).text(R.id.tvWenDuMax))
        assertEquals(forecast?.tianqi ?: "", Constans.mDayBgUriStr)
        if (forecast != null) assertEquals(CommonTools.getBgImage(forecast.tianqi),
            shadowOf(main.findViewById<ImageView>(R.id.ivPic).drawable).createdFromResId)

        // A cell that showed a blank before day 1 shows day 1 when rebound to it.
        val first = (1..12).map { LocalDate.of(today.year, it, 1) }.first { it.dayOfWeek.value != 7 }
        val grid = (pager.adapter as TabViewPagerAdapter).getItem(first.monthValue - 1).requireView() as RecyclerView
        val blank = grid.findViewHolderForAdapterPosition(0)!!
        (grid.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(blank, first.dayOfWeek.value)
        assertEquals(View.VISIBLE, blank.itemView.findViewById<View>(R.id.tvDay).visibility)
    }

    @Test
    fun almanacRejectionOfMissingKeyOrBadDateShowsFailureToast() {
        val service = RetrofitHelper.getInstance(RuntimeEnvironment.getApplication()).server
        // Sends the almanac request with or without the key and returns the raw reply text.
        fun ask(key: Boolean, date: String) = service.getRiLiDataByUrl(
            if (key) hashMapOf<String, Any>("key" to Constans.wanNianLiKey) else hashMapOf(), BaseUrl.BASE_URL_OF_WANNIANLI + "date=" + date
        ).subscribeOn(Schedulers.io()).toBlocking().single().string()
        var accepted = 0
        val listener = object : CommonTools.OnParsingReturnListener {
            override fun onParsingSuccess() { accepted++ }
        }
        // One request lacks the key and one asks for 30 February. Each must show the failure
        // toast.
        for (bad in listOf(ask(false, "2024-2-10"), ask(true, "2024-2-30"))) {
            ShadowToast.reset()
            CommonTools.parsingReturnWanNianLiData(bad, listener)
            assertEquals("获取信息失败", ShadowToast.getTextOfLatestToast())
        }
        // The success callback never ran.
        assertEquals(0, accepted)
    }
}
