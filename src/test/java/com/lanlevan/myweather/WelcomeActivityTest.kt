/*
 * Tests WelcomeActivity's start-up paths, with the server's hidden status and Constans flags set
 * before launch. A first run shows the agreement dialog after at least a second, and accepting
 * goes to city choice. A stored agreement with status "0" goes to MainActivity. Declining calls
 * System.exit. A down backend ends a first run with a toast. An intent flagged as brought to front
 * finishes at once. Each path is judged by the dialog shown, the next started activity and
 * isFinishing.
 */
package com.lanlevan.myweather

import android.app.Dialog
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.lanlevan.myweather.ui.SelectCityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.Permission

/** The splash, its `hidden` flag, the agreement dialog on a first run and where it goes next. */
class WelcomeActivityTest : AppTest() {
    /**
     * The latest dialog may already be closed, so only a showing one counts.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun firstRunWaitsThenShowsAgreementAndAcceptGoesToCityChoice() {
        server.hiddenStatus = "2"
        Constans.hindGuangGao = "0"
        val start = System.currentTimeMillis()
        val activity = launch(WelcomeActivity::class.java).get()
        assertTrue(waitUntil { shownDialog() != null })
        // The dialog appears no sooner than 1000 ms after launch.
        assertTrue(System.currentTimeMillis() - start >= 1000)
        // The server's hidden status is copied into hindGuangGao. Presetting "0" makes the copy
        // visible.
        assertEquals("2", Constans.hindGuangGao)
        val dialog = shownDialog()!!
        val page = shadowOf(dialog.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        // The page text is the assertion's message, so a failure prints the loaded HTML.
        assertTrue(page, page.contains("本应用只在手机上保存您选择的城市和提醒设置"))
        assertEquals("同意", dialog.findViewById<TextView>(R.id.tvCommit).text)

        dialog.findViewById<TextView>(R.id.tvCommit).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("1", Constans.xieYiShow)
        assertEquals(SelectCityActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adFlagTakesTheAdPathWhichFailsAndGoesToMainWithAStoredCity() {
        server.hiddenStatus = "0"
        Constans.xieYiShow = "1"
        Constans.city = "郑州"
        val activity = launch(WelcomeActivity::class.java).get()
        // peek leaves the intent queued for the nextStartedActivity check below.
        assertTrue(waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals("0", Constans.hindGuangGao)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(shownDialog())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun declineExitsTheApp() {
        val activity = launch(WelcomeActivity::class.java).get()
        assertTrue(waitUntil { shownDialog() != null })
        // Carries the exit code out of checkExit, so the test can read the status passed to
        // System.exit.
        class Exit(val status: Int) : SecurityException()
        // Allows every permission but turns exit into an exception, which keeps the test JVM
        // running. The finally block removes it so it cannot reach later tests.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw Exit(status)
        })
        try {
            val exit = assertThrows(Exit::class.java) { shownDialog()!!.findViewById<TextView>(R.id.tvCancle).performClick() }
            assertEquals(0, exit.status)
        } finally {
            System.setSecurityManager(null)
        }
        assertNull(shownDialog())
        assertEquals("0", Constans.xieYiShow)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withTheBackendDownAFirstRunSaysSoAndClosesAndALaterRunGoesOn() {
        server.down = true
        val first = launch(WelcomeActivity::class.java).get()
        assertTrue(waitUntil { first.isFinishing })
        assertEquals("获取信息失败", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(first).nextStartedActivity)
        // server.down is still true, yet with the agreement stored the later run goes on to city
        // choice.
        Constans.xieYiShow = "1"
        val later = launch(WelcomeActivity::class.java).get()
        assertTrue(waitUntil { later.isFinishing })
        assertEquals(SelectCityActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }

    @Test
    fun broughtToFrontAgainClosesAtOnceWithoutARequest() {
        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        val activity = launch(WelcomeActivity::class.java, intent).get()
        assertTrue(activity.isFinishing)
        // The condition never holds, so the call lasts its full span and any delayed request or
        // dialog would have had time to appear.
        waitUntil(1500) { false }
        assertNull(shownDialog())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
