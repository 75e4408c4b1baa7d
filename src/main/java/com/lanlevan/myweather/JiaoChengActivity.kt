/*
 * Shows a static screen with a fixed title, where both the title-bar back area and the commit
 * button call finish() through the clickDelay handler.
 */
package com.lanlevan.myweather

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.lanlevan.myweather.base.BaseActivity

class JiaoChengActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jiao_cheng)
        findViewById<LinearLayout>(R.id.iv_back_title).clickDelay { finish() }
        findViewById<TextView>(R.id.tv_title_title).text = "教程"
        findViewById<TextView>(R.id.tvCommit).clickDelay { finish() }

    }

}
