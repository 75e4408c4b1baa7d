package com.lanlevan.myweather

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class ShareTest : AppTest() {
    /** Taps 分享 on the home page and waits for the share dialog that the `fenxiang` answer opens. */
    private fun shareDialog(a: MainActivity): Dialog {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        val before = ShadowDialog.getLatestDialog()
        a.findViewById<View>(R.id.ivFenXiang).performClick()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } })
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun wechatMomentsAndQqShareTheLinkQzoneCopiesItCancelSharesNothing() {
        Constans.xieYiShow = "1"
        Constans.city = "北京市"; Constans.lng = "116.40"; Constans.lat = "39.90"
        val a = launch(MainActivity::class.java).get()
        val link = server.url + "share"
        for ((option, label) in listOf(R.id.llWeiXin to "微信", R.id.llPengYouQuan to "微信朋友圈", R.id.llQQHaoYou to "QQ")) {
            val d = shareDialog(a)
            d.findViewById<View>(option).performClick()
            assertFalse(d.isShowing)
            val chooser = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(label, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n" + link))
        }

        shareDialog(a).findViewById<View>(R.id.llQQKongJian).performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link, clip.getItemAt(0).text)
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast())

        val d = shareDialog(a)
        d.findViewById<View>(R.id.tvClose).performClick()
        assertFalse(d.isShowing)
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
