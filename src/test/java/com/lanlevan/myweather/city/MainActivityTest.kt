/*
 * Shared helpers and MainActivity tests. beijing writes a located city into the global Constans
 * before a launch. home finds the home fragment by its tag, and homeCity reads its city label.
 * homePageCity taps the 7-day link on the front page and reads the city the started intent
 * carries. The tests cover the first-run agreement dialog, the tabs and their backgrounds, the
 * location and notification dialogs, and pressing back twice. CityGeocoder supplies geocoder
 * answers that match locate.
 */
package com.lanlevan.myweather.city

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.DeviceUtils
import com.lanlevan.myweather.*
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.ui.*
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*

fun beijing() { Constans.city = "北京市"; Constans.lat = "39.904987"; Constans.lng = "116.405289" }

/**
 * The !! fails the test at once if no fragment is attached under that tag.
 */
fun home(main: Activity) = (main as MainActivity).supportFragmentManager.findFragmentByTag("ShouYeFragment")!!

fun homeCity(main: Activity) = home(main).requireView().findViewById<TextView>(R.id.tvCity).text.toString()

/** The city of the home page in front, as its 7-day link hands it to the city detail. */
fun homePageCity(main: Activity): String? {
    // single requires exactly one child page to be menu-visible, the page in front. It fails if
    // none or several are.
    val page = home(main).childFragmentManager.fragments.single { it.isMenuVisible }
    page.requireView().findViewById<View>(R.id.tvrecyclerView7Day).performClick()
    return shadowOf(main).nextStartedActivity.getStringExtra("city")
}

/**
 * Gives the class name of the next started activity, or null if none was started. Reading it
 * consumes that intent.
 */
fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

@Config(shadows = [CityGeocoder::class])
class MainActivityTest : AppTest() {
    /**
     * Gives the resource id that the background drawable was created from, so it can be compared
     * with mipmap ids.
     */
    private fun bg(a: Activity) = shadowOf(a.findViewById<ImageView>(R.id.ivPic).drawable).createdFromResId

    /**
     * Idles 600 ms so the tap is not dropped by fastClick, then taps, idles again and checks that
     * the tab is selected. It returns the tags of the fragments now visible.
     */
    private fun tab(a: Activity, id: Int) = (a as MainActivity).supportFragmentManager.run {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        a.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(a.findViewById<View>(id).isSelected)
        fragments.filter { it.isVisible }.map { it.tag }
    }

    // The tabs' fastClick reads System.currentTimeMillis: instrumented, it follows the looper's clock.
    @Test
    @Config(instrumentedPackages = ["com.lanlevan.myweather.base"])
    fun agreementThenLoginTabsAndBackgrounds() {
        beijing()
        // The home background key and the day background key are set separately. The calendar and
        // tools tabs show icon_bg_yu, while the home tab shows getBgImage of the home key.
        Constans.shouYeBgUriStr = "CLOUDY"
        Constans.mDayBgUriStr = "LIGHT_RAIN"
        val a = launch(MainActivity::class.java).get()
        // The agreement dialog appears only because xieYiShow is unset. The other tests set it to
        // "1" to skip the dialog.
        assertTrue(waitUntil { ShadowDialog.getLatestDialog() is XieYiDialog })
        val d = ShadowDialog.getLatestDialog()
        assertTrue("定位信息仅用于" in shadowOf(d.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        // No user info exists before the agreement is accepted.
        assertEquals("", Constans.userInfo)
        d.findViewById<View>(R.id.tvCommit).performClick()
        assertEquals("1", Constans.xieYiShow)
        // Accepting starts a fetch of the user info. The test waits until the stored JSON has an
        // "id" key.
        assertTrue(waitUntil { "\"id\"" in Constans.userInfo })
        // The push alias is the unique device id. It is read back from the prefs file where the
        // push stub keeps it.
        assertEquals(DeviceUtils.getUniqueDeviceId(),
            a.getSharedPreferences(JPushInterface.PREFS, 0).getString(JPushInterface.KEY_ALIAS, null))

        assertEquals(listOf("RiLiFragment"), tab(a, R.id.llRiLi))
        assertEquals(R.mipmap.icon_bg_yu, bg(a))
        assertEquals(listOf("GongJuFragment"), tab(a, R.id.llGongJv))
        assertEquals(R.mipmap.icon_bg_yu, bg(a))
        assertEquals(listOf("ShouYeFragment"), tab(a, R.id.llShouYe))
        assertEquals(CommonTools.getBgImage(Constans.shouYeBgUriStr), bg(a))
    }

    @Test
    fun grantedLocationFixBecomesTheCityAndItsPage() {
        Constans.xieYiShow = "1"
        // Sets up a GPS fix and a geocoder answer for 上海市.
        locate("上海市", 31.2, 121.5)
        val a = launch(MainActivity::class.java).get()
        // Until the location permission is granted, the city label shows a placeholder.
        assertEquals("定位中", homeCity(a))
        val d = ShadowDialog.getLatestDialog()
        assertEquals("开启定位权限", d.findViewById<TextView>(R.id.tvTitle).text)
        d.findViewById<View>(R.id.tvMiddle).performClick()
        val req = shadowOf(a).lastRequestedPermission
        shadowOf(a.application).grantPermissions(*req.requestedPermissions)
        // The permission result is delivered by hand. The IntArray holds zeros, and 0 is
        // PERMISSION_GRANTED, so every permission counts as granted.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size))
        assertTrue(waitUntil { Constans.city == "上海市" })
        // The coordinates of the fix are stored as strings: 31.2 becomes "31.2".
        assertEquals(listOf("31.2", "121.5"), listOf(Constans.lat, Constans.lng))
        assertEquals("上海市", homeCity(a))
        assertEquals("上海市", homePageCity(a))
    }

    @Test
    fun firstStartAsksForNotificationsAndADeclinedLocationOpensCities() {
        Constans.xieYiShow = "1"
        // Turning notifications off makes the app show its notification dialog as well.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .setNotificationsEnabled(false)
        val a = launch(MainActivity::class.java).get()
        // The last two dialogs shown are the location dialog first, then the notification dialog.
        val (location, notify) = ShadowDialog.getShownDialogs().takeLast(2)
        assertEquals("开启通知", notify.findViewById<TextView>(R.id.tvTitle).text)
        notify.findViewById<View>(R.id.tvMiddle).performClick()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(a).nextStartedActivity.action)
        assertEquals("开启定位权限", location.findViewById<TextView>(R.id.tvTitle).text)
        // Declining location opens the city list, and no city is set.
        location.findViewById<View>(R.id.tvLeft).performClick()
        assertEquals(MyCityActivity::class.java.name, started(a))
        assertEquals("", Constans.city)

        // A device without the notification settings page opens the app's details page instead.
        val details = ComponentName("com.android.settings", "com.android.settings.AppDetails")
        shadowOf(a.packageManager).addActivityIfNotPresent(details)
        shadowOf(a.packageManager).addIntentFilterForActivity(details,
            IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS").apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package") })
        // With checkActivities on, starting an intent that no registered activity handles throws.
        // That is what makes the notification settings intent fail here.
        shadowOf(a.application).checkActivities(true)
        (a as MainActivity).checkPushSwitchStatus()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvMiddle).performClick()
        // The fallback intent carries the app's package as a package: URI.
        assertEquals(Uri.parse("package:" + a.packageName), shadowOf(a).nextStartedActivity.data)
    }

    @Test
    fun backTwiceExits() {
        Constans.xieYiShow = "1"
        beijing()
        val a = launch(MainActivity::class.java).get()
        // The first back shows a toast and keeps the activity open. The second back finishes it.
        back(a)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        back(a)
        assertTrue(a.isFinishing)
    }
}
