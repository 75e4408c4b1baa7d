/*
 * Tests SettingActivity under Robolectric. A user JSON stored in Constans.userInfo decides what
 * the reminder-time row shows, and each click is checked by the next activity the shadow recorded.
 * The first test stores a second user between a pause and a resume, so the row must be read again
 * on resume. The second test launches with no user stored.
 */
package com.lanlevan.myweather

import android.view.View
import android.widget.TextView
import com.lanlevan.myweather.ui.SettingActivity
import com.lanlevan.myweather.ui.TimeSettingActivity
import com.lanlevan.myweather.ui.XieYiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The settings page shows the reminder times and opens the reminder and agreement pages. */
class SettingTest : AppTest() {
    /**
     * Only the two times vary. The row joins them as "am ~ pm", so 07:30 and 19:30 give "07:30 ~
     * 19:30", even though the evening switch here is "0".
     */
    private fun user(am: String, pm: String) =
        """{"id":"1","isAmTixin":"1","isAmTime":"$am","isPmTixin":"0","isPmTime":"$pm"}"""

    @Test
    fun settingsShowTheReminderTimesAndOpenTheirPages() {
        Constans.userInfo = user("07:30", "19:30")
        val page = launch(SettingActivity::class.java)
        val a = page.get()
        val time = a.findViewById<TextView>(R.id.tvTime)
        assertEquals("设置", a.findViewById<TextView>(R.id.tv_title_title).text.toString())
        assertEquals("07:30 ~ 19:30", time.text.toString())
        time.performClick()
        assertEquals(TimeSettingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Both agreement rows open XieYiActivity. The class and the POSITION_TITLE extra are
        // compared as one pair, so a failure shows both.
        for ((id, title) in listOf(R.id.tvYinSi to "隐私协议", R.id.tvFuWu to "服务政策")) {
            a.findViewById<View>(id).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(XieYiActivity::class.java.name to title,
                next.component!!.className to next.getStringExtra(XieYiActivity.POSITION_TITLE))
        }
        // Coming back from the reminder page shows the times saved there.
        Constans.userInfo = user("06:45", "21:00")
        // Changing userInfo before pause and resume is what makes the row refresh. The same
        // TextView found at launch is then read again.
        page.pause().resume()
        assertEquals("06:45 ~ 21:00", time.text.toString())
        a.findViewById<View>(R.id.iv_back_title).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun withoutUserInfoTheReminderRowInvitesToSetIt() {
        val a = launch(SettingActivity::class.java).get()
        assertEquals("去设置", a.findViewById<TextView>(R.id.tvTime).text.toString())
    }
}
