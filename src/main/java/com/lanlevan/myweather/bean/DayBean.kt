/*
 * Holds one day's values: five required strings, with the remaining fields defaulting to empty,
 * null or false.
 */
package com.lanlevan.myweather.bean

data class DayBean(
    var time: String,
    var tianqi: String,
    var tianqiTwo: String,
    var wenDuMin: String,
    var wenDuMax: String,
    var wenDuPingJun: String = "",
    var air_quality: String = "",
    var carWashing: WeatherM.ResultBean.DailyBean.LifeIndexBean.LifeBean? = null,
    var dressing: WeatherM.ResultBean.DailyBean.LifeIndexBean.LifeBean? = null,
    var isSelect: Boolean = false,
    var isWuXiaoDate: Boolean = false
)
