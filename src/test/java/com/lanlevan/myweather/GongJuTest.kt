/*
 * Checks the tools tab inside MainActivity and GongJuActivity, each with its three preview cards.
 * Every test starts from a fixed place in Constans. The first test compares the cards with the
 * weather the server returns, then follows the pager, the tutorial, settings and share buttons.
 * The second runs without coordinates. The third destroys the screen before held requests are
 * released and expects no error from the late callbacks.
 */
package com.lanlevan.myweather

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.fragment.GongJuCardFragmentOne
import com.lanlevan.myweather.fragment.GongJuCardFragmentThree
import com.lanlevan.myweather.fragment.GongJuCardFragmentTwo
import com.lanlevan.myweather.fragment.GongJuFragment
import com.lanlevan.myweather.ui.FenXiangDialog
import com.lanlevan.myweather.ui.GongJuActivity
import com.lanlevan.myweather.ui.SettingActivity
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaErrorHandler
import rx.plugins.RxJavaHooks
import rx.plugins.RxJavaPlugins
import rx.schedulers.TestScheduler

/** The tools tab and GongJuActivity with their three widget preview cards. */
class GongJuTest : AppTest() {

    /**
     * Every test starts from Shanghai's coordinates, which the cards' weather requests use.
     */
    @Before
    fun place() {
        Constans.city = "上海"; Constans.lat = "31.23"; Constans.lng = "121.47"; Constans.xieYiShow = "1"
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun rows(card: Fragment) = card.requireView().findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * The first child fragment of type T under host.
     */
    private inline fun <reified T : Fragment> card(host: Fragment) = host.childFragmentManager.fragments.filterIsInstance<T>().first()

    @Test
    fun toolsTabShowsLiveCardsAndOpensTutorialSettingsAndShare() {
        val main = launch(MainActivity::class.java).get()
        // Runs tasks posted with a delay of up to 600 ms on the main looper.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        Thread.sleep(510) // MainActivity's tab guard (fastClick) reads the real clock
        main.findViewById<View>(R.id.llGongJv).performClick()
        ShadowLooper.idleMainLooper()
        val tab = main.supportFragmentManager.findFragmentByTag("GongJuFragment") as GongJuFragment
        // Fetches the same reply the cards get, so expected values come from the server rather
        // than from constants.
        val live = Gson().fromJson(URL(server.weatherUrl + "121.47,31.23/weather.json?dailysteps=1").readText(), WeatherM::class.java).result!!
        val one = card<GongJuCardFragmentOne>(tab)
        val two = card<GongJuCardFragmentTwo>(tab)
        // Waits for three rows in card one and for card two's temperature range.
        assertTrue(waitUntil { rows(one).childCount == 3 && two.requireView().text(R.id.tvWenDuQuJian).isNotEmpty() })
        assertEquals("上海", one.requireView().text(R.id.tvCity))
        // A temperature of "21.0" must show as "21°".
        assertEquals(live.realtime!!.temperature!!.removeSuffix(".0") + "°", one.requireView().text(R.id.tvWenDu))
        assertEquals("今天", rows(one).getChildAt(0).text(R.id.tvTime))
        assertEquals(live.daily!!.temperature[0].let { "${it.min} ~ ${it.max}°C" }, two.requireView().text(R.id.tvWenDuQuJian))

        // Moving the pager must update the label row, so the third label is selected and the first
        // is not.
        tab.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 2 // swipe to the last card
        ShadowLooper.idleMainLooper()
        assertTrue(tab.requireView().findViewById<View>(R.id.tvThree).isSelected)
        assertFalse(tab.requireView().findViewById<View>(R.id.tvOne).isSelected)
        val three = card<GongJuCardFragmentThree>(tab)
        // Checks the adapter's count because not every row may be laid out.
        assertTrue(waitUntil { rows(three).adapter!!.itemCount == 7 })
        assertEquals("今天", rows(three).getChildAt(0).text(R.id.tvTimeThree))

        // Clears earlier starts so each click is matched with the activity it starts.
        shadowOf(main).clearNextStartedActivities()
        for ((button, page) in listOf(R.id.tvCommit to JiaoChengActivity::class.java, R.id.tvSheZhi to SettingActivity::class.java)) {
            tab.requireView().findViewById<View>(button).performClick()
            assertEquals(page.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        tab.requireView().findViewById<View>(R.id.tvFenXiang).performClick()
        assertTrue(waitUntil { (ShadowDialog.getLatestDialog() as? FenXiangDialog)?.isShowing == true })
    }

    @Test
    fun gongJuActivityWithoutCoordinatesShowsWeatherFailureAndStillOpensTutorial() {
        // Empty coordinates make the weather request fail.
        Constans.lat = ""; Constans.lng = ""
        val activity = launch(GongJuActivity::class.java).get()
        assertEquals("添加插件", activity.window.decorView.text(R.id.tv_title_title))
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "获取天气信息失败" })
        val one = activity.supportFragmentManager.fragments.filterIsInstance<GongJuCardFragmentOne>().first()
        // A failed request leaves card one without rows.
        assertEquals(0, rows(one).childCount)
        activity.findViewById<View>(R.id.tvCommit).performClick()
        assertEquals(JiaoChengActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.iv_back_title).performClick()
        // The back button finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cardsLeftBeforeTheirWeatherArrivesGetNoAnswer() {
        val errors = ArrayList<Throwable>() // what the cards' weather callbacks throw
        // Collects errors that Rx reports instead of letting them throw, so the test can assert
        // that there are none.
        RxJavaPlugins.getInstance().reset()
        RxJavaPlugins.getInstance().registerErrorHandler(object : RxJavaErrorHandler() {
            override fun handleError(e: Throwable) { errors += e }
        })
        val io = TestScheduler() // holds the requests until the screen is gone
        // Every Schedulers.io() request now waits on io until triggerActions.
        RxJavaHooks.setOnIOScheduler { io }
        try {
            val c = launch(GongJuActivity::class.java)
            c.get().findViewById<ViewPager>(R.id.viewPager).currentItem = 2 // card one goes, card three comes
            c.pause().stop().destroy()
            // Releases the held requests, and idling the looper then delivers their answers to the
            // destroyed cards.
            io.triggerActions()
            ShadowLooper.idleMainLooper()
            // No card callback may throw once its views are gone.
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            RxJavaHooks.reset()
            RxJavaPlugins.getInstance().reset()
        }
    }
}
