/*
 * WeatherTest gives the home-screen tests a server clock pinned to an hour of today, direct reads
 * of the server's weather JSON to compare against, and helpers that bind list items and send
 * finger drags. ShouYeTest checks that MainActivity builds one ShouYeChildFragment per city: the
 * located one plus those added through CommonTools. It checks that each page's texts, hourly list,
 * 7-day list and trend chart match the server's numbers. Swiping and pull-to-refresh must update
 * the page and the values left in Constans and CommonTools. Pages must also survive going
 * offscreen and recreation.
 */
package com.lanlevan.myweather

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanlevan.myweather.bean.MyCityM
import com.lanlevan.myweather.fragment.ShouYeChildFragment
import com.lanlevan.myweather.fragment.ShouYeFragment
import com.lanlevan.myweather.tools.CommonTools
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId

/** Weather screens' tests: the server's clock fixed at an hour of today, the answers it gives, and finger moves. */
abstract class WeatherTest : AppTest() {
    /**
     * Pins the server's clock at hour:00 of today in the system zone. With serverAt(12), the
     * hourly list's first two items are "12:00" and "13:00".
     */
    fun serverAt(hour: Int) {
        val zone = ZoneId.systemDefault()
        server.clock = Clock.fixed(LocalDate.now().atTime(hour, 0).atZone(zone).toInstant(), zone)
    }

    @After
    fun realClock() {
        // Put back after every test, so a pinned clock does not carry into the next one.
        server.clock = Clock.systemDefaultZone()
    }

    /** The `result` of the server's answer for "lng,lat", read as plain JSON. */
    fun serverWeather(lngLat: String, query: String = "weather.json?dailysteps=7&hourlysteps=168"): JsonObject =
        JsonParser.parseString(URL("${server.weatherUrl}$lngLat/$query").readText()).asJsonObject["result"].asJsonObject

    /**
     * Walks the path from this object: an Int indexes an array, anything else is used as an object
     * key. For example, s("daily", "life_index", "dressing", 0, "desc") reads
     * daily.life_index.dressing[0].desc as a string. A key of any other type fails the String
     * cast.
     */
    fun JsonObject.s(vararg path: Any): String = path.fold<Any, JsonElement>(this) { e, k ->
        if (k is Int) e.asJsonArray[k] else e.asJsonObject[k as String]
    }.asString

    /** A temperature as the app shows it: its whole-number part. */
    fun whole(s: String) = s.toFloat().toInt().toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Item [i] of a list, bound through its own adapter as the list shows it. */
    @Suppress("UNCHECKED_CAST")
    fun item(rv: RecyclerView, i: Int): View {
        // Makes a fresh holder and binds it directly instead of reading the list's laid-out
        // children, so items outside the visible area can be checked too.
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
    }

    /** A finger drag of (dx, dy) over [v] in ten moves. */
    fun drag(v: View, dx: Float, dy: Float) {
        // All events share one down time, and each step is stamped 10 ms after the one before.
        val t = SystemClock.uptimeMillis()
        // A leftward drag starts at 90% of the width, so moving 80% of the width ends at 10% and
        // stays inside the view. Other drags start at the centre, 20 px from the top.
        val x = if (dx < 0) v.width * 0.9f else v.width / 2f
        // Step i of 10 puts the finger i/10 of the way along. Step 5 of a 400 px pull is at y = 20
        // + 200 = 220.
        fun send(action: Int, i: Int) = v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x + dx * i / 10, 20 + dy * i / 10, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, i)
        send(MotionEvent.ACTION_UP, 10)
    }
}

class ShouYeTest : WeatherTest() {
    /**
     * Sorting by position makes index 0 the located city. Other fragment types in the child
     * manager are dropped.
     */
    private fun pages(a: MainActivity) = (a.supportFragmentManager.findFragmentByTag("ShouYeFragment") as ShouYeFragment)
        .childFragmentManager.fragments.filterIsInstance<ShouYeChildFragment>().sortedBy { it.position }

    private fun item24(p: ShouYeChildFragment) = p.requireView().findViewById<RecyclerView>(R.id.recyclerView24)

    @Test
    fun pagePerCityWithListTrendToggleSwipeAndPull() {
        Constans.xieYiShow = "1"; serverAt(12)
        Constans.city = "北京市"; Constans.lng = "116.40"; Constans.lat = "39.90"
        CommonTools.addMyCityList(MyCityM("上海市", "121.47", "31.23"))
        val a = launch(MainActivity::class.java).get()
        // Ready means two pages, each showing a temperature ending in "°" and a 24-item hourly
        // list.
        assertTrue(waitUntil { pages(a).let { p -> p.size == 2 && p.all { it.view?.text(R.id.tvWenDu)?.endsWith("°") == true && item24(it).adapter!!.itemCount == 24 } } })
        // Fetched in page order: the located city first, then the added one.
        val w = listOf(serverWeather("116.40,39.90"), serverWeather("121.47,31.23"))
        for ((i, p) in pages(a).withIndex()) {
            val rt = w[i]["realtime"].asJsonObject
                // The temperature keeps only its whole part, so "23.7" gives "23°". Any skycon
                // containing RAIN expects the umbrella text, and only CLEAR_DAY expects the drying
                // text.
                assertEquals(listOf(whole(rt.s("temperature")) + "°", rt.s("air_quality", "description", "chn"), w[i].s("forecast_keypoint"),
                if (rt.s("skycon").contains("RAIN")) "需要带伞" else "无需带伞", if (rt.s("skycon") == "CLEAR_DAY") "适合晾晒" else "不适合晾晒",
                w[i].s("daily", "life_index", "dressing", 0, "desc")),
                listOf(R.id.tvWenDu, R.id.tvKongQiZhiLiang, R.id.tvRemark, R.id.tvDaiSan, R.id.tvLiangSai, R.id.tvChuanYi).map { p.requireView().text(it) })
        }
        val v = pages(a)[0].requireView()
        val t = w[0]["daily"].asJsonObject["temperature"].asJsonArray.map { it.asJsonObject }
        // With the server at 12:00, the hourly list starts at that hour.
        assertEquals(listOf("12:00", "13:00"), (0..1).map { item(item24(pages(a)[0]), it).text(R.id.tvTime) })
        val days = v.findViewById<RecyclerView>(R.id.recyclerView7Day)
        assertEquals("今天", item(days, 0).text(R.id.tvTime))
        // Item 1 uses daily temperature[1] as "min~max°" with whole parts, so min 3.2 and max 12.8
        // give "3~12°".
        assertEquals(whole(t[1].s("min")) + "~" + whole(t[1].s("max")) + "°", item(days, 1).text(R.id.tvWenDu))

        v.findViewById<View>(R.id.tvQuShi).performClick()
        // Trend mode hides the day list and shows the chart's container.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf<View>(days, v.findViewById(R.id.llQuShi)).map { it.visibility })
        val maxLine = v.findViewById<LineChart>(R.id.lineChart).data!!.getDataSetByIndex(0)
        // The chart's first data set holds the daily maxima as whole numbers, one point per day.
        assertEquals(t.map { whole(it.s("max")).toFloat() }, maxLine.values.map { it.y })
        v.findViewById<View>(R.id.tvLieBiao).performClick()
        assertEquals(View.VISIBLE, days.visibility)

        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        // Dragging left by 80% of the width should move the pager one page on.
        drag(pager, -pager.width * 0.8f, 0f)
        // Lets the pager's settling work run before its item is read.
        ShadowLooper.idleMainLooper()
        assertEquals(1, pager.currentItem)
        assertEquals("上海市", a.findViewById<View>(R.id.frameLayout).text(R.id.tvCity))
        val sky = w[1].s("realtime", "skycon")
        // The page that comes into view sets the background: its skycon is stored, and ivPic shows
        // the resource getBgImage gives for it.
        assertEquals(sky, Constans.shouYeBgUriStr)
        assertEquals(CommonTools.getBgImage(sky), shadowOf(a.findViewById<ImageView>(R.id.ivPic).drawable).createdFromResId)

        // Moving the clock to 13:00 makes a refreshed hourly list detectable, since its first item
        // changes from "12:00" to "13:00".
        serverAt(13)
        val refresh = pages(a)[1].requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // A 400 px downward pull starts the refresh.
        drag(refresh, 0f, 400f)
        assertTrue(refresh.isRefreshing)
        assertTrue(waitUntil { !refresh.isRefreshing && item(item24(pages(a)[1]), 0).text(R.id.tvTime) == "13:00" })
        // The page refreshed last leaves its weather for the widgets.
        val now = serverWeather("121.47,31.23")
        val t1 = now["daily"].asJsonObject["temperature"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(whole(now.s("realtime", "temperature")) + "°", now.s("realtime", "air_quality", "description", "chn"),
            now.s("realtime", "skycon"), whole(t1[0].s("min")) + "~" + whole(t1[0].s("max")) + "°C"),
            listOf(Constans.wendu, Constans.kongqiZhiLiang, Constans.tianqi, Constans.qujian))
        // The 7-day list saved for the widgets follows the same daily maxima, and getDayBeanList
        // must equal its first three days.
        val seven = CommonTools.get7DayBeanList()
        assertEquals(t1.map { whole(it.s("max")) }, seven.map { it.wenDuMax })
        assertEquals(seven.take(3), CommonTools.getDayBeanList())
    }

    @Test
    fun pagesOutliveGoingOffscreenAndRecreation() {
        Constans.xieYiShow = "1"
        Constans.city = "北京市"; Constans.lng = "116.40"; Constans.lat = "39.90"
        CommonTools.addMyCityList(MyCityM("上海市", "121.47", "31.23"))
        CommonTools.addMyCityList(MyCityM("广州市", "113.26", "23.13"))
        val c = launch(MainActivity::class.java)
        assertTrue(waitUntil { pages(c.get()).let { p -> p.size == 2 && p.all { it.view?.text(R.id.tvWenDu)?.endsWith("°") == true } } })
        // Page 0 goes offscreen just as its "刷新成功" note is due to hide, 3 s after it showed.
        Thread.sleep(3200)
        c.get().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2, false)
        ShadowLooper.idleMainLooper()
        // The pages the system restores keep their city.
        c.recreate()
        // After recreation, a page for position 2 must come back and load its weather.
        assertTrue(waitUntil { pages(c.get()).any { it.position == 2 && it.view?.text(R.id.tvWenDu)?.endsWith("°") == true } })
    }

    @Test
    fun noLocationYetShowsPlaceholderAndFailedWeather() {
        Constans.xieYiShow = "1"
        val a = launch(MainActivity::class.java).get()
        // With no longitude or latitude stored, the city label shows the placeholder, and the
        // weather request ends in the failure toast.
        assertEquals("定位中", a.findViewById<View>(R.id.frameLayout).text(R.id.tvCity))
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "获取天气信息失败" })
        // The failed page keeps an empty temperature.
        assertEquals("", pages(a)[0].requireView().text(R.id.tvWenDu))
    }
}
