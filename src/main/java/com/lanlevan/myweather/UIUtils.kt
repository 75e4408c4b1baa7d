/*
 * Reads screen sizes from the context's display metrics. Dp values divide pixels by density, so
 * 1080 px at density 3 gives 360 dp.
 */
package com.lanlevan.myweather

import android.content.Context

/** Screen sizes for the splash ad request. */
object UIUtils {
    fun getScreenWidthDp(context: Context): Float =
        context.resources.displayMetrics.run { widthPixels / density }

    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun px2dip(context: Context, px: Float): Float = px / context.resources.displayMetrics.density
}
