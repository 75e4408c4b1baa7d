/*
 * Checks the click delay on the add-city button. A second click 300 ms after the first starts
 * nothing, and a click 300 ms after that, 600 ms after the first, starts the picker again.
 */
package com.lanlevan.myweather.city

import android.view.View
import com.lanlevan.myweather.*
import com.lanlevan.myweather.ui.MyCityActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** clickDelay; the pager following rebuilt lists is checked through the home page in
 * MainActivityTest and MyCityActivityTest. */
class RulesTest : AppTest() {

    @Test
    fun clickDelayDropsAQuickSecondClick() {
        val a = launch(MyCityActivity::class.java).get()
        val add = a.findViewById<View>(R.id.tvAddCity)
        add.performClick()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        add.performClick()
        // nextStartedActivityForResult consumes the started entry, so the second read is null when
        // only one start happened.
        assertNotNull(shadowOf(a).nextStartedActivityForResult)
        assertNull(shadowOf(a).nextStartedActivityForResult)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        add.performClick()
        assertNotNull(shadowOf(a).nextStartedActivityForResult)
    }
}
