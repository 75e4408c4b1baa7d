/*
 * Drives CityWeatherActivity against the test server. The first test checks the header, the seven
 * day tabs, a tab's hourly and daily figures, and a pull-to-refresh that moves the hour list on.
 * It then checks that sharing to QQ zone copies the share link. The second checks that missing
 * coordinates show the failure toast and that every refresh still ends, whether or not the server
 * answers.
 */
package com.lanlevan.myweather

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanlevan.myweather.ui.CityWeatherActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CityWeatherActivityTest : WeatherTest() {
    /**
     * Each pair becomes an Intent string extra.
     */
    private fun open(vararg extras: Pair<String, String>) = launch(CityWeatherActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CityWeatherActivity::class.java).apply { extras.forEach { putExtra(it.first, it.second) } }).get()

    /**
     * Drags the list down 400 px and asserts that the drag started a refresh.
     */
    private fun pull(a: CityWeatherActivity) = a.findViewById<SmartRefreshLayout>(R.id.swipeRefreshLayout).also {
        drag(it, 0f, 400f)
        assertTrue(it.isRefreshing)
    }

    @Test
    fun dayTabsShowTheirHoursAndIndicesThenRefreshAndShare() {
        serverAt(12)
        val a = open("city" to "杭州市", "lng" to "120.15", "lat" to "30.28")
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        assertTrue(waitUntil { tabs.tabCount == 7 })
        val w = serverWeather("120.15,30.28")
        val v = a.window.decorView
        val hours = a.findViewById<RecyclerView>(R.id.recyclerView24)
        assertEquals(listOf("杭州市", whole(w.s("realtime", "temperature")) + "°", "空气质量: " + w.s("realtime", "air_quality", "description", "chn")),
            listOf(R.id.tvTitle, R.id.tvWenDu, R.id.tvKongQiZhiLiang).map { v.text(it) })
        assertEquals("今天", tabs.getTabAt(0)!!.customView!!.text(R.id.tvDay))
        // The 24 hour rows begin at 12:00 and end at 11:00.
        assertEquals(listOf("12:00", "11:00"), listOf(0, 23).map { item(hours, it).text(R.id.tvTime) })

        tabs.getTabAt(2)!!.view.performClick()
        val d = w["daily"].asJsonObject
        val aqi = d.s("air_quality", "aqi", 2, "avg", "chn").toInt()
        // Tab index 2 starts its hours at hourly entry 48, two days of 24 hours.
        assertEquals(whole(w.s("hourly", "temperature", 48, "value")) + "°", item(hours, 0).text(R.id.tvWenDu))
        // The air label takes the first band whose limit is at least the AQI: 120 falls under 150
        // and reads "轻度污染". Rain in the daytime skycon means an umbrella.
        assertEquals(listOf(item(hours, 0).text(R.id.tvWenDu), whole(d.s("temperature", 2, "min")) + "°C ~ " + whole(d.s("temperature", 2, "max")) + "°C",
            "空气质量: " + listOf(50 to "优", 100 to "良", 150 to "轻度污染", 200 to "中度污染", 300 to "重度污染").first { aqi <= it.first }.second,
            d.s("life_index", "carWashing", 2, "desc"), d.s("life_index", "dressing", 2, "desc"),
            if (d.s("skycon_08h_20h", 2, "value").contains("RAIN")) "需要带伞" else "无需带伞"),
            listOf(R.id.tvWenDu, R.id.tvWenDuQuJian, R.id.tvKongQiZhiLiang, R.id.tvXiChe, R.id.tvChuanYi, R.id.tvDaiSan).map { v.text(it) })

        serverAt(13)
        val refresh = pull(a)
        // After the refresh the first hour row shows 13:00.
        assertTrue(waitUntil { !refresh.isRefreshing && item(hours, 0).text(R.id.tvTime) == "13:00" })
        // Seven tabs, not fourteen: the refresh replaces the tabs rather than adding to them.
        assertEquals(7, tabs.tabCount)

        a.findViewById<View>(R.id.ivFenXiang).performClick()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llQQKongJian).performClick()
        // The QQ zone button copies the server's share URL to the clipboard.
        assertEquals(server.url + "share", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun missingCoordinatesFailAndStillEndTheRefresh() {
        val a = open("city" to "杭州市")
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "获取天气信息失败" })
        assertEquals(0, a.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        val refresh = pull(a)
        assertTrue(waitUntil { !refresh.isRefreshing })
        server.down = true
        pull(a)
        // With the server down the refresh must still end.
        assertTrue(waitUntil { !refresh.isRefreshing })
    }
}
