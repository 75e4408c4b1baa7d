/*
 * Shows the settings screen: a back button, a row that opens TimeSettingActivity, and two rows
 * that open XieYiActivity with a title. onResume reads Constans.userInfo as JSON into
 * LoginResultM.DataBean and shows its am and pm times on the time row. Because this runs on every
 * resume, the row refreshes after returning from TimeSettingActivity.
 */
package com.lanlevan.myweather.ui

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.R
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.bean.LoginResultM

class SettingActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<LinearLayout>(R.id.iv_back_title).clickDelay {
            finish()
        }
        findViewById<TextView>(R.id.tv_title_title).text = "设置"
        findViewById<TextView>(R.id.tvTime).clickDelay {
            startActivity(Intent(this@SettingActivity, TimeSettingActivity::class.java))
        }
        findViewById<TextView>(R.id.tvYinSi).clickDelay {
            XieYiActivity.openMain(this@SettingActivity, "隐私协议")
        }
        findViewById<TextView>(R.id.tvFuWu).clickDelay {
            XieYiActivity.openMain(this@SettingActivity, "服务政策")
        }

    }

    override fun onResume() {
        super.onResume()
        // When fromJson yields null, as Gson does for null input, the time row keeps its previous
        // text.
        val userInfo = Gson().fromJson<LoginResultM.DataBean>(Constans.userInfo, LoginResultM.DataBean::class.java)
        if (userInfo != null)
            // Shows the range as "isAmTime ~ isPmTime", taken directly from the stored user data.
            findViewById<TextView>(R.id.tvTime).text = userInfo.isAmTime + " ~ " + userInfo.isPmTime
    }
}
