package com.lanlevan.myweather

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * Base of the app's tests: the stand-in server for every request, a clean store per test, and
 * the activities a test starts closed after it (the store, EventBus and the activity container
 * are static and would otherwise carry over to the next test).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: StubServer = StubServer.shared
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun cleanStore() {
        server.hiddenStatus = "1"
        server.down = false
        Utils.init(RuntimeEnvironment.getApplication())
        SPUtils.getInstance().clear(true)
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { c ->
            runCatching { if (!c.get().isFinishing) c.get().finish(); c.pause().stop().destroy() }
        }
        EventBus.clearCaches()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup()

    /** Runs the main looper until [done] holds: answers arrive from the network threads. */
    fun waitUntil(ms: Long = 8000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
