package com.lanlevan.myweather

import com.google.gson.Gson
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.bean.HourJiListM
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.tools.CommonTools
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Issue 8, the weather family: requests through the app's Retrofit service, read by CommonTools and the beans. */
class WeatherServiceTest : WeatherTest() {
    private fun get(path: String) = RetrofitHelper.getInstance(RuntimeEnvironment.getApplication()).server
        .getDataByUrl(BaseUrl.BASE_URL_OF_WEATHER + path).toBlocking().first().string()

    private fun accepted(s: String): Boolean {
        var ok = false
        CommonTools.parsingReturnWeatherData(s, object : CommonTools.OnParsingReturnListener {
            override fun onParsingSuccess() { ok = true }
        })
        return ok
    }

    @Test
    fun weatherAndHourlyAnswersReadAsTheAppReadsThem() {
        serverAt(12)
        val s = get("116.40,39.90/weather.json?dailysteps=7&hourlysteps=168")
        assertTrue(accepted(s))
        val r = Gson().fromJson(s, WeatherM::class.java).result!!
        assertEquals("ok" to whole(serverWeather("116.40,39.90").s("realtime", "temperature")), r.realtime!!.status to r.realtime!!.temperature)
        assertEquals(listOf(168, 7, 7, 7), listOf(r.hourly!!.skycon.size, r.daily!!.temperature.size,
            r.daily!!.life_index!!.carWashing!!.size, r.daily!!.air_quality!!.aqi.size))
        assertTrue(r.daily!!.temperature[0].date!!.startsWith(LocalDate.now().toString()))

        val hourly = Gson().fromJson(get("116.40,39.90/hourly.json?hourlysteps=24"), HourJiListM::class.java).result!!.hourly!!
        assertEquals("ok" to 24, hourly.status to hourly.temperature.size)
    }

    @Test
    fun badCoordinatesFailWithTheAppsMessage() {
        assertFalse(accepted(get("abc,def/weather.json?dailysteps=7")))
        assertEquals("获取天气信息失败", ShadowToast.getTextOfLatestToast())
    }
}
