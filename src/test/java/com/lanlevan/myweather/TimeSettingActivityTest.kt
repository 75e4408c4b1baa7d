/*
 * Checks TimeSettingActivity against the server. A user obtained by logging in with a fresh phone
 * number is stored in Constans.userInfo, then the switch and the time picker are used. The test
 * waits until the stored JSON shows each change, and a new login must return the change from the
 * server. The second test stores an id the server does not know. It expects the server's message
 * as a toast and userInfo left exactly as it was.
 */
package com.lanlevan.myweather

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.bean.LoginResultM
import com.lanlevan.myweather.ui.TimeSettingActivity
import com.zcw.togglebutton.ToggleButton
import org.jaaksi.pickerview.picker.TimePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reminder switches and times go to `editUser`; Constans.userInfo follows only accepted changes. */
class TimeSettingActivityTest : AppTest() {
    /**
     * "137" plus the last 8 digits of nanoTime gives an 11-digit number per test instance, so each
     * test signs in as a user the server has not seen.
     */
    private val phone = "137" + System.nanoTime().toString().takeLast(8)

    /** Signs in at the stand-in server as MainActivity does; returns the user the server holds. */
    private fun login(): LoginResultM.DataBean = Gson().fromJson(RetrofitHelper.getInstance(RuntimeEnvironment.getApplication())
        .server.login(mapOf("phoneNo" to phone, "type" to "0")).toBlocking().single().string(), LoginResultM::class.java).data!!

    /**
     * Parses userInfo again on each call, so waits see each new value the activity stores.
     */
    private fun stored() = Gson().fromJson(Constans.userInfo, LoginResultM.DataBean::class.java)

    /**
     * Lists a view and all its descendants depth first, each parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun switchAndPickedTimeAreSavedOnceTheServerAccepts() {
        Constans.userInfo = Gson().toJson(login())
        val a = launch(TimeSettingActivity::class.java).get()
        val am = a.findViewById<TextView>(R.id.tvTime)
        val amSwitch = a.findViewById<ToggleButton>(R.id.tbTime)
        // A new user comes back with 07:30 and 19:30, and both switches on.
        assertEquals("07:30" to "19:30", am.text.toString() to a.findViewById<TextView>(R.id.tvTimeTwo).text.toString())
        assertTrue(amSwitch.isToggleOn && a.findViewById<ToggleButton>(R.id.tbTimeTwo).isToggleOn)

        amSwitch.performClick()
        assertTrue(waitUntil { stored().isAmTixin == "0" })
        am.performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The first two PickerViews in tree order are taken as hour and minute.
        val (hour, minute) = views(picker.window!!.decorView).filterIsInstance<TimePicker.PickerView>()
        hour.selectedValue = 8
        minute.selectedValue = 5
        // The confirm button is found by its text, since the dialog's views are searched rather
        // than looked up by id.
        views(picker.window!!.decorView).first { it is TextView && it.text == "确定" }.performClick()
        assertEquals("08:05", am.text.toString())
        assertFalse(picker.isShowing)
        assertTrue(waitUntil { stored().isAmTime == "08:05" })
        // A fresh login reads the user from the server, showing the change was saved there and not
        // only in Constans.
        assertEquals("0" to "08:05", login().let { it.isAmTixin to it.isAmTime })
    }

    @Test
    fun aChangeTheServerRefusesIsNotSaved() {
        val unknown = """{"id":"99999","isAmTixin":"1","isAmTime":"07:30","isPmTixin":"1","isPmTime":"19:30"}"""
        Constans.userInfo = unknown
        val a = launch(TimeSettingActivity::class.java).get()
        a.findViewById<ToggleButton>(R.id.tbTimeTwo).performClick()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "用户不存在" })
        // Exact string equality shows userInfo was not rewritten at all.
        assertEquals(unknown, Constans.userInfo)
    }
}
