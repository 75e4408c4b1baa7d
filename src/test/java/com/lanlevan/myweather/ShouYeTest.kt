package com.lanlevan.myweather

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.bean.MyCityM
import com.lanlevan.myweather.fragment.ShouYeChildFragment
import com.lanlevan.myweather.fragment.ShouYeFragment
import com.lanlevan.myweather.tools.CommonTools
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId

/** The server's weather for "lng,lat" and a file with its query, as plain JSON (its `result`). */
fun AppTest.serverWeather(lngLat: String, query: String = "weather.json?dailysteps=7"): JsonObject =
    JsonParser.parseString(URL("${server.weatherUrl}$lngLat/$query").readText()).asJsonObject["result"].asJsonObject

/** Fixes the server's clock at today's [hour] o'clock, so what a test expects stays put. */
fun AppTest.serverAt(hour: Int) {
    val zone = ZoneId.systemDefault()
    server.clock = Clock.fixed(LocalDate.now().atTime(hour, 0).atZone(zone).toInstant(), zone)
}

fun JsonObject.s(vararg path: Any): String = path.fold<Any, com.google.gson.JsonElement>(this) { e, k ->
    if (k is Int) e.asJsonArray[k] else e.asJsonObject[k as String]
}.asString

/** A temperature as the app shows it: its whole-number part. */
fun whole(s: String) = s.toFloat().toInt().toString()
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Item [i] of a list, bound through its own adapter as the list shows it. */
@Suppress("UNCHECKED_CAST")
fun item(rv: RecyclerView, i: Int): View {
    val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
}

/** A finger drag of (dx, dy) over [v], in ten moves. */
fun drag(v: View, dx: Float, dy: Float) {
    val t = SystemClock.uptimeMillis()
    val x = if (dx < 0) v.width * 0.9f else v.width / 2f
    fun send(action: Int, i: Int) = v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x + dx * i / 10, 20 + dy * i / 10, 0))
    send(MotionEvent.ACTION_DOWN, 0)
    for (i in 1..10) send(MotionEvent.ACTION_MOVE, i)
    send(MotionEvent.ACTION_UP, 10)
}

class ShouYeTest : AppTest() {
    @Before
    fun accepted() {
        Constans.xieYiShow = "1"
        serverAt(12)
    }

    @After
    fun realClock() {
        server.clock = Clock.systemDefaultZone()
    }

    private fun pages(a: MainActivity) = (a.supportFragmentManager.findFragmentByTag("ShouYeFragment") as ShouYeFragment)
        .childFragmentManager.fragments.filterIsInstance<ShouYeChildFragment>().sortedBy { it.position }

    private fun loaded(p: ShouYeChildFragment) = p.view?.let {
        it.findViewById<RecyclerView>(R.id.recyclerView24).adapter!!.itemCount == 24 && it.text(R.id.tvWenDu).endsWith("°")
    } == true

    @Test
    fun pagesPerCityWithTrendToggleAndSwipe() {
        Constans.city = "北京市"; Constans.lng = "116.40"; Constans.lat = "39.90"
        CommonTools.addMyCityList(MyCityM("上海市", "121.47", "31.23"))
        val a = launch(MainActivity::class.java).get()
        lateinit var p: List<ShouYeChildFragment>
        assertTrue(waitUntil { p = pages(a); p.size == 2 && p.all { loaded(it) } })
        val w = listOf(serverWeather("116.40,39.90"), serverWeather("121.47,31.23"))
        for (i in 0..1) {
            val v = p[i].requireView()
            val rt = w[i]["realtime"].asJsonObject
            assertEquals(whole(rt.s("temperature")) + "°", v.text(R.id.tvWenDu))
            assertEquals(rt.s("air_quality", "description", "chn"), v.text(R.id.tvKongQiZhiLiang))
            assertEquals(w[i].s("forecast_keypoint"), v.text(R.id.tvRemark))
            assertEquals(if (rt.s("skycon").contains("RAIN")) "需要带伞" else "无需带伞", v.text(R.id.tvDaiSan))
            assertEquals(if (rt.s("skycon") == "CLEAR_DAY") "适合晾晒" else "不适合晾晒", v.text(R.id.tvLiangSai))
            assertEquals(w[i].s("daily", "life_index", "dressing", 0, "desc"), v.text(R.id.tvChuanYi))
        }
        val v = p[0].requireView()
        val daily = w[0]["daily"].asJsonObject
        val hours = v.findViewById<RecyclerView>(R.id.recyclerView24)
        assertEquals(listOf("12:00", "13:00"), (0..1).map { item(hours, it).text(R.id.tvTime) })
        val days = v.findViewById<RecyclerView>(R.id.recyclerView7Day)
        assertEquals(7, days.adapter!!.itemCount)
        val tomorrow = item(days, 1)
        assertEquals("今天", item(days, 0).text(R.id.tvTime))
        assertEquals(LocalDate.now().plusDays(1).toString().substring(5), tomorrow.text(R.id.tvData))
        assertEquals(whole(daily.s("temperature", 1, "min")) + "~" + whole(daily.s("temperature", 1, "max")) + "°",
            tomorrow.text(R.id.tvWenDu))

        v.findViewById<View>(R.id.tvQuShi).performClick()
        assertEquals(View.GONE, days.visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.llQuShi).visibility)
        val chart = v.findViewById<LineChart>(R.id.lineChart).data as LineData
        assertEquals((0..6).map { whole(daily.s("temperature", it, "max")).toFloat() }, chart.getDataSetByIndex(0).values.map { it.y })
        v.findViewById<View>(R.id.tvLieBiao).performClick()
        assertEquals(View.VISIBLE, days.visibility)

        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        drag(pager, -pager.width * 0.8f, 0f)
        ShadowLooper.idleMainLooper()
        assertEquals(1, pager.currentItem)
        assertEquals("上海市", a.findViewById<View>(R.id.frameLayout).text(R.id.tvCity))
        val sky = w[1].s("realtime", "skycon")
        assertEquals(sky, Constans.shouYeBgUriStr)
        assertEquals(CommonTools.getBgImage(sky), shadowOf(a.findViewById<ImageView>(R.id.ivPic).drawable).createdFromResId)
    }

    @Test
    fun pullRefreshesThePageAndStoresItsWeather() {
        Constans.city = "广州市"; Constans.lng = "113.26"; Constans.lat = "23.13"
        val a = launch(MainActivity::class.java).get()
        assertTrue(waitUntil { pages(a).let { it.size == 1 && loaded(it[0]) } })
        val v = pages(a)[0].requireView()
        val hours = v.findViewById<RecyclerView>(R.id.recyclerView24)
        serverAt(13)
        val refresh = v.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        drag(refresh, 0f, 400f)
        assertTrue(refresh.isRefreshing)
        assertTrue(waitUntil { !refresh.isRefreshing && item(hours, 0).text(R.id.tvTime) == "13:00" })
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tvRefreshSuccess).visibility)
        val w = serverWeather("113.26,23.13")
        val rt = w["realtime"].asJsonObject
        assertEquals(whole(rt.s("temperature")) + "°", v.text(R.id.tvWenDu))
        assertEquals(v.text(R.id.tvWenDu), Constans.wendu)
        assertEquals(rt.s("air_quality", "description", "chn"), Constans.kongqiZhiLiang)
        assertEquals(rt.s("skycon"), Constans.tianqi)
        assertEquals(whole(w.s("daily", "temperature", 0, "min")) + "~" + whole(w.s("daily", "temperature", 0, "max")) + "°C", Constans.qujian)
        val seven = CommonTools.get7DayBeanList()
        assertEquals((0..6).map { whole(w.s("daily", "temperature", it, "max")) }, seven.map(DayBean::wenDuMax))
        assertEquals(seven.take(3), CommonTools.getDayBeanList())
    }

    @Test
    fun noLocationYetShowsPlaceholderAndFailedWeather() {
        val a = launch(MainActivity::class.java).get()
        assertEquals("定位中", a.findViewById<View>(R.id.frameLayout).text(R.id.tvCity))
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "获取天气信息失败" })
        assertEquals("", pages(a)[0].requireView().text(R.id.tvWenDu))
    }
}
