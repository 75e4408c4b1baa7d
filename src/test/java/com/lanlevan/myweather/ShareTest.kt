/*
 * Drives the share button on MainActivity and checks each option of the share dialog. Three
 * options start a chooser wrapping an ACTION_SEND intent whose text ends with the server's share
 * link. One option copies that link to the clipboard and shows a toast, and the close option
 * starts nothing. share() looks for a dialog newer than the one showing before the tap, so each
 * call can only pass once a fresh dialog has opened.
 */
package com.lanlevan.myweather

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class ShareTest : AppTest() {
    /** Taps 分享 on the home page and picks [option] in the dialog that the `fenxiang` answer opens. */
    private fun share(a: MainActivity, option: Int): Dialog {
        // Runs 600 ms of the main looper's posted work before the tap, so the home page's start-up
        // work is handled first.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // Keeping the dialog that was latest before the tap lets the wait tell a new dialog apart
        // from the one left by the previous call.
        val before = ShadowDialog.getLatestDialog()
        a.findViewById<View>(R.id.ivFenXiang).performClick()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } })
        return ShadowDialog.getLatestDialog().apply { findViewById<View>(option).performClick() }
    }

    @Test
    fun wechatMomentsAndQqShareTheLinkQzoneCopiesItCancelSharesNothing() {
        Constans.xieYiShow = "1"
        Constans.city = "北京市"; Constans.lng = "116.40"; Constans.lat = "39.90"
        val a = launch(MainActivity::class.java).get()
        val link = server.url + "share"
        for ((option, label) in listOf(R.id.llWeiXin to "微信", R.id.llPengYouQuan to "微信朋友圈", R.id.llQQHaoYou to "QQ")) {
            // Picking any of the three options must also close the dialog.
            assertFalse(share(a, option).isShowing)
            val chooser = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER to label, chooser.action to chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n" + link))
        }
        share(a, R.id.llQQKongJian)
        assertEquals(link, a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast())
        assertFalse(share(a, R.id.tvClose).isShowing)
        // The three choosers were already taken off the queue by nextStartedActivity, so null here
        // means close started nothing new.
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
