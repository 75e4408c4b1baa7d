package com.lanlevan.myweather

import com.google.gson.Gson
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.bean.HourJiListM
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.tools.CommonTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The weather service family through the app's own request code and parsers. */
class WeatherServiceTest : AppTest() {
    private fun get(path: String) = RetrofitHelper.getInstance(RuntimeEnvironment.getApplication()).server
        .getDataByUrl(BaseUrl.BASE_URL_OF_WEATHER + path).toBlocking().first().string()

    private fun accepted(s: String): Boolean {
        var ok = false
        CommonTools.parsingReturnWeatherData(s, object : CommonTools.OnParsingReturnListener {
            override fun onParsingSuccess() {
                ok = true
            }
        })
        return ok
    }

    @Test
    fun weatherAndHourlyAnswersReadAsTheAppReadsThem() {
        val s = get("116.40,39.90/weather.json?dailysteps=7&hourlysteps=168")
        assertTrue(accepted(s))
        val r = Gson().fromJson(s, WeatherM::class.java).result!!
        val raw = serverWeather("116.40,39.90", "weather.json?dailysteps=7&hourlysteps=168")
        assertEquals("ok", r.realtime!!.status)
        assertEquals(whole(raw.s("realtime", "temperature")), r.realtime!!.temperature)
        assertEquals(168, r.hourly!!.skycon.size)
        assertEquals(7, r.daily!!.temperature.size)
        assertTrue(r.daily!!.temperature[0].date!!.startsWith(LocalDate.now().toString()))
        assertEquals(7, r.daily!!.life_index!!.carWashing!!.size)
        assertEquals(7, r.daily!!.air_quality!!.aqi.size)

        val hourly = { lngLat: String -> Gson().fromJson(get("$lngLat/hourly.json?hourlysteps=24"), HourJiListM::class.java).result!!.hourly!! }
        val here = hourly("116.40,39.90")
        assertEquals("ok", here.status)
        assertEquals(24, here.temperature.size)
        assertNotEquals(here.temperature.map { it.value }, hourly("-70.65,-33.45").temperature.map { it.value })
    }

    @Test
    fun badCoordinatesFailWithTheAppsMessage() {
        assertFalse(accepted(get("abc,def/weather.json?dailysteps=7")))
        assertEquals("获取天气信息失败", ShadowToast.getTextOfLatestToast())
    }
}
