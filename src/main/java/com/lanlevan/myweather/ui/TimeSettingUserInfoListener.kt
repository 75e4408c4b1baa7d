/*
 * Called once the edit reply parses successfully, it writes the activity's edited user record back
 * to Constans.userInfo as JSON.
 */
package com.lanlevan.myweather.ui

import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.tools.CommonTools

class TimeSettingUserInfoListener(private val activity: TimeSettingActivity) :
    CommonTools.OnParsingReturnListener {
    override fun onParsingSuccess() {
        Constans.userInfo = Gson().toJson(activity.bean)
    }
}
