/*
 * Runs the app as a launch from the home screen would. Reading StubServer.shared brings the server
 * up, and WelcomeActivity is started with a MAIN/LAUNCHER intent. For 40 rounds, any activity the
 * current one starts is built next, so the loop follows the app's own navigation. It then prints
 * the front activity's visible texts and those of a showing dialog, and draws both into
 * target/start.png.
 */
package com.lanlevan.myweather

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start (README): the stand-in server, then the app from its launcher as Android starts it;
 * prints the screen in front with its texts and saves target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Only the access matters here; the value is not kept.
        StubServer.shared
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // 40 rounds of 50 ms sleep and 100 ms of looper time give background work about 2 s of
        // real time and 4 s of main-thread time.
        repeat(40) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            val next = shadowOf(activity).nextStartedActivity
            // The activity left behind is neither finished nor destroyed here; only the reference
            // moves on.
            if (next != null) activity = Robolectric.buildActivity(
                Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("Activity in front: " + activity.javaClass.name)
        println("Texts: " + texts(activity.window.decorView))
        if (dialog != null) println("Dialog: " + texts(dialog.window!!.decorView))
        val root = activity.window.decorView
        // coerceAtLeast(1) guards the case of a view with no size, since createBitmap rejects a
        // width or height of 0.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let {
            // Centres the dialog over the activity. A 1080 px root and a 900 px dialog give an x
            // offset of 90.
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + File("target/start.png").absolutePath)
    }

    /**
     * Gathers texts in tree order, dropping views that are not shown and blank texts.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        // Robolectric draws no HTML: print the text of the page a WebView loaded
        v is WebView -> listOfNotNull(shadowOf(v).lastLoadDataWithBaseURL?.data?.replace(Regex("(?s)<style.*?</style>|<[^>]*>"), " ")?.trim())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
