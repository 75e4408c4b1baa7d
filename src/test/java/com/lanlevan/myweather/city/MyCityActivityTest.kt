/*
 * Tests the saved-city screen, whose list CommonTools stores. names, saved and withWeather read
 * the visible rows, the stored list and the rows whose remark has the range-and-air format. delete
 * fakes a left swipe and then taps the delete button. The first test holds the weather requests on
 * a TestScheduler until a row is deleted, then checks each remaining row against the test server's
 * weather. The second test goes from MainActivity through adding, deleting and picking a city,
 * then taps a row to switch the home page.
 */
package com.lanlevan.myweather.city

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.MotionEvent.*
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lanlevan.myweather.*
import com.google.gson.Gson
import com.lanlevan.myweather.bean.MyCityM
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.ui.*
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler

class MyCityActivityTest : AppTest() {
    /**
     * Tree order matches the order of the rows on screen. Only shown name views count.
     */
    private fun names(list: View) = list.views().filter { it.id == R.id.tvName && it.isShown }.map { (it as TextView).text.toString() }

    private fun saved() = CommonTools.getMyCityList().map { it.name }

    /** Rows showing their temperature range and air quality. */
    private fun withWeather(list: View) = list.texts().count { Regex("-?\\d+°C ~ -?\\d+°C +空气质量: .+").matches(it) }

    /** Swipes row [i] open and taps its delete button. */
    private fun delete(list: SwipeMenuRecyclerView, i: Int) {
        // i indexes the laid-out child views, not the adapter position, so only rows already on
        // screen can be reached.
        val row = list.getChildAt(i)
        val t = SystemClock.uptimeMillis()
        // Sends down, move, move and up events at 20 ms steps. They go from 90% to 10% of the
        // width, 30 px below the row's top. With a width of 1000 the x values are 900, 500, 100
        // and 100.
        listOf(ACTION_DOWN to 0.9f, ACTION_MOVE to 0.5f, ACTION_MOVE to 0.1f, ACTION_UP to 0.1f).forEachIndexed { n, (e, x) ->
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 20, e, list.width * x, row.y + 30, 0))
        }
        // Gives the swipe menu a second to open before its button is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        (row.withText("删除").parent as View).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun aRowDeletedBeforeTheWeatherArrivesLeavesTheOthersTheirOwn() {
        listOf(MyCityM("北京市", "116.405289", "39.904987"), MyCityM("上海市", "121.472641", "31.231707"),
            MyCityM("广州市", "113.28064", "23.125177")).forEach { CommonTools.addMyCityList(it) }
        val io = TestScheduler() // holds the requests made at opening until the row is gone
        // Every IO request made during launch and delete is queued on io. The hooks are reset in
        // finally, so a failed launch does not leave them set for later tests.
        RxJavaHooks.setOnIOScheduler { io }
        val list = try {
            launch(MyCityActivity::class.java).get().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).also { delete(it, 0) }
        } finally {
            RxJavaHooks.reset()
        }
        // Runs the queued requests only now, after row 0 is gone, so their answers arrive for the
        // shorter list.
        io.triggerActions()
        assertTrue(waitUntil { withWeather(list) == 2 })
        assertEquals(listOf("上海市", "广州市"), names(list))
        for (c in CommonTools.getMyCityList()) {
            // Fetches the same weather JSON from the test server for each stored city, with lng
            // before lat and one daily step.
            val w = Gson().fromJson(URL("${server.weatherUrl}${c.lng},${c.lat}/weather.json?dailysteps=1").readText(), WeatherM::class.java).result!!
            val day = w.daily!!.temperature[0]
            assertEquals(w.realtime!!.skycon, c.skycon)
            // The remark is the min and max of the first day, then five spaces, then the air
            // quality description.
            assertEquals("${day.min}°C ~ ${day.max}°C     空气质量: ${w.realtime!!.air_quality?.description?.chn}",
                (list.withText(c.name).parent as View).findViewById<TextView>(R.id.tvReamrk).text.toString())
        }
    }

    @Test
    fun savedCitiesDeleteAddAndSwitchTheHomePage() {
        Constans.xieYiShow = "1"
        beijing()
        CommonTools.addMyCityList(MyCityM("上海市", "121.472641", "31.231707"))
        CommonTools.addMyCityList(MyCityM("广州市", "113.28064", "23.125177"))
        val main = launch(MainActivity::class.java).get()
        // Tapping the add-city button on the home screen starts the city list. That intent is
        // launched here.
        main.findViewById<View>(R.id.tvAddCity).performClick()
        val c = launch(MyCityActivity::class.java, shadowOf(main).nextStartedActivity.also {
            assertEquals(MyCityActivity::class.java.name, it.component!!.className) })
        val a = c.get()
        val list = a.findViewById<SwipeMenuRecyclerView>(R.id.recyclerView)
        // All three rows have received their weather.
        assertTrue(waitUntil { withWeather(list) == 3 })
        assertEquals(listOf("北京市", "上海市", "广州市"), names(list))

        // Deleting row 1 removes 上海市 from the screen and from storage.
        delete(list, 1)
        assertEquals(listOf("北京市", "广州市"), names(list))
        assertEquals(listOf("北京市", "广州市"), saved())

        a.findViewById<View>(R.id.tvAddCity).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(SelectCityActivity::class.java.name, pick.intent.component!!.className)
        // The cancelled result adds nothing. Only the RESULT_OK result that follows adds 深圳市.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("cityName", "深圳市").putExtra("lat", "22.547001").putExtra("lng", "114.085945"))
        // The new row appears asynchronously.
        assertTrue(waitUntil { names(list).size == 3 })
        assertEquals(listOf("北京市", "广州市", "深圳市"), names(list))
        assertEquals(3, withWeather(list))
        assertEquals(listOf("北京市", "广州市", "深圳市"), saved())

        (list.withText("广州市").parent as View).performClick()
        assertTrue(a.isFinishing)
        // Takes the city list down and idles, so the home screen can react to the choice.
        c.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
        // 广州市 is at index 1 in the stored list [北京市, 广州市, 深圳市], so the pager moves to item 1.
        assertEquals(1, home(main).requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("广州市", homeCity(main))
        assertEquals("广州市", homePageCity(main))
    }
}
