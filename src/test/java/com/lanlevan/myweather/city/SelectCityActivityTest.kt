package com.lanlevan.myweather.city

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.location.*
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlevan.myweather.*
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.ui.SelectCityActivity
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

/** The device's geocoder in these tests: every fix lies in [city]. */
@Implements(Geocoder::class)
class CityGeocoder {
    // Ignores the coordinates and max, and always answers with one address whose locality is city.
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int) = listOf(Address(Locale.CHINA).apply { locality = city })

    // Kept in the companion so that every shadow instance reads the one value that locate sets.
    companion object { var city = "" }
}

/** Puts the device in [city] at [lat],[lng]: the last GPS fix and the geocoder's answer. */
fun locate(city: String, lat: Double, lng: Double) {
    CityGeocoder.city = city
    val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
    // The fix's time is now, so it reads as a recent fix.
    shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER)
        .apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
}

/**
 * Lists views in pre-order: the view itself first, then each child subtree in turn. A view that is
 * not a group yields only itself.
 */
fun View.views(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

fun View.texts() = views().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

/**
 * first throws if no shown TextView has exactly this text, which fails the test.
 */
fun View.withText(t: String) = views().first { it is TextView && it.isShown && it.text.toString() == t }

/**
 * Dispatches only the ACTION_DOWN half of a back press.
 */
fun back(a: Activity) = a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

@Config(shadows = [CityGeocoder::class])
class SelectCityActivityTest : AppTest() {

    @Test
    fun firstChoiceFromLocationIsSavedAndOpensHome() {
        // The permissions are granted in advance, so tapping 点击定位 can locate without a permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        locate("上海市", 31.2, 121.5)
        val a = launch(SelectCityActivity::class.java).get()
        assertTrue(a.window.decorView.texts()
            .containsAll(listOf("选择城市", "点击定位", "北京市", "杭州市", "郑州市", "A", "澳门特别行政区", "B")))
        a.findViewById<View>(R.id.iv_back_title).performClick()
        // With no city chosen yet, back only shows a toast.
        assertEquals("请选择一个城市！", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)

        val ding = a.findViewById<View>(R.id.recyclerViewDing)
        ding.withText("点击定位").performClick()
        assertTrue(waitUntil { "上海市" in ding.texts() })
        ding.withText("上海市").performClick()
        // The saved coordinates come from the app's city data for the chosen name, not from the
        // fix: 31.2 is saved as 31.231707.
        assertEquals(listOf("上海市", "31.231707", "121.472641"), listOf(Constans.city, Constans.lat, Constans.lng))
        assertEquals(MainActivity::class.java.name, started(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun laterChoiceFromTheLetterJumpGoesBackAsResult() {
        // A city already set makes the activity return its choice as a result instead of opening
        // home.
        Constans.city = "北京市"
        val a = launch(SelectCityActivity::class.java).get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Before the jump the S group has no views, because the list only lays out rows on screen.
        assertFalse("S" in list.texts())
        val bar = a.findViewById<View>(R.id.sidebar)
        val letters = CommonTools.getCityList().map { it.letter }
        /** Touches [letter] on the side bar; its group ends at the top, or as high as the list's end allows. */
        fun jump(letter: String): View {
            // Touches the middle of the letter's slot. With 20 letters, a bar 800 px high and
            // index 3, y = 800 × 3.5 / 20 = 140.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, bar.height * (letters.indexOf(letter) + 0.5f) / letters.size, 0))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 0f, 0))
            // Three seconds let the scroll finish.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            val group = list.withText(letter).parent as View
            // The group reaches the top unless the list can scroll no further down, as near its
            // end.
            assertTrue(letter, group.top == 0 || !list.canScrollVertically(1))
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
            assertTrue(rows.zipWithNext().all { (r, next) -> r.bottom == next.top }) // no band between groups
            // The one pinned header names the group at the top; no other letter is drawn over the rows.
            val drawn = ArrayList<String>()
            // Collects the text of every call to the String overload of drawText made while the
            // list draws.
            list.draw(object : Canvas() { override fun drawText(t: String, x: Float, y: Float, p: Paint) { drawn += t } })
            // Exactly one text is drawn, and it equals the letter of the first visible row.
            assertEquals(listOf((rows[0] as ViewGroup).findViewById<TextView>(R.id.tvZiMu).text), drawn)
            return group
        }
        // Jumps to X first, so the jump to S scrolls back up.
        jump("X")
        val group = jump("S")
        assertTrue(group.texts().containsAll(listOf("上海市", "深圳市", "三亚市")))
        group.withText("深圳市").performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val r = shadowOf(a).resultIntent
        assertEquals(listOf("深圳市", "22.547001", "114.085945"), listOf("cityName", "lat", "lng").map { r.getStringExtra(it) })
        // Choosing a city here does not change the current city and starts no activity.
        assertEquals("北京市", Constans.city)
        assertNull(started(a))
    }

    @Test
    fun backWithoutCityWarnsThenExits() {
        val a = launch(SelectCityActivity::class.java).get()
        // With no city, the first back only warns and the second back finishes the activity.
        back(a)
        assertEquals("请选择城市或再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        back(a)
        assertTrue(a.isFinishing)
    }
}
