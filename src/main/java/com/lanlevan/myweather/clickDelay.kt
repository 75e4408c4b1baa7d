package com.lanlevan.myweather

import android.os.SystemClock
import android.view.View

/** Shortest time between two clicks that both run, in ms. */
private const val CLICK_DELAY = 500L

/**
 * Sets a click listener that runs [action], dropping a click that comes within [CLICK_DELAY] ms
 * of the last click it ran.
 */
fun View.clickDelay(action: (View) -> Unit) {
    var lastRun = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastRun == 0L || now - lastRun >= CLICK_DELAY) {
            lastRun = now
            action(it)
        }
    }
}

@JvmName("clickDelayOn")
fun clickDelay(view: View, action: (View) -> Unit) = view.clickDelay(action)
