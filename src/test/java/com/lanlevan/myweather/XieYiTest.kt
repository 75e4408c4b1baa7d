/*
 * Robolectric tests for the agreement page and the tutorial page. Each test launches an activity
 * through AppTest's launch helper and uses waitUntil to poll for work that finishes later, such as
 * the page data or a toast. It then checks what the views show and that the back or commit button
 * finishes the activity.
 */
package com.lanlevan.myweather

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.lanlevan.myweather.ui.XieYiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The agreement page for its title and the tutorial page. */
class XieYiTest : AppTest() {
    /**
     * Puts the title into the intent under POSITION_TITLE, and get() returns the created activity.
     */
    private fun open(title: String) = launch(XieYiActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), XieYiActivity::class.java).putExtra(XieYiActivity.POSITION_TITLE, title)).get()

    @Test
    fun agreementPageShowsTheTextForItsTitleAndBackCloses() {
        val activity = open("服务政策")
        val web = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // The page data reaches the WebView after launch, so the test polls until
        // loadDataWithBaseURL has been called before reading it.
        assertTrue(waitUntil { web.lastLoadDataWithBaseURL != null })
        assertEquals("服务政策", activity.findViewById<TextView>(R.id.tv_title_title).text)
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("天气和黄历信息仅供参考"))
        // The text is not loaded bare: it is wrapped in an html document that starts with a
        // viewport meta tag.
        assertTrue(web.lastLoadDataWithBaseURL.data.startsWith("<html><head><meta name=\"viewport\""))
        activity.findViewById<View>(R.id.iv_back_title).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownTitleShowsTheServersMessageAndNoPage() {
        val activity = open("用户须知")
        // The toast for an unknown title also arrives later.
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("没有这个协议: 用户须知", ShadowToast.getTextOfLatestToast())
        // In that case nothing at all is loaded into the WebView.
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL)
    }

    @Test
    fun tutorialShowsItsStepsAndTheButtonCloses() {
        val activity = launch(JiaoChengActivity::class.java).get()
        assertEquals("教程", activity.findViewById<TextView>(R.id.tv_title_title).text)
        val texts = ArrayList<String>()
        // Walks the whole view tree depth-first and keeps only TextViews that are shown, so hidden
        // step texts are not counted.
        fun collect(v: View) {
            if (v is TextView && v.isShown) texts += v.text.toString()
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(activity.window.decorView)
        // texts.toString() is the failure message, so a failure lists every text that was found.
        assertTrue(texts.toString(), texts.any { it.contains("窗口小工具") })
        activity.findViewById<TextView>(R.id.tvCommit).performClick()
        assertTrue(activity.isFinishing)
    }
}
