package com.lanlevan.myweather.bean

/**
 * None of the three fields has a default, so all must be given.
 */
data class HoursBean(
        var time:String,//时间
        var tianqi:String,//天气
        var wenDu:String //温度
)
