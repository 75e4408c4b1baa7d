package com.lanlevan.myweather.yuyin

import com.alibaba.fastjson.JSONObject

object Auth {
    /** The speech service credentials, to which genTicket adds the connection settings. */
    fun getAliYunTicket(): JSONObject {
        val ticket = JSONObject()
        ticket["app_key"] = "YOUR_ALIYUN_APP_KEY"
        ticket["token"] = "YOUR_ALIYUN_TOKEN"
        return ticket
    }
}
