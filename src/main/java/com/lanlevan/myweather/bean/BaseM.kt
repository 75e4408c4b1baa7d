package com.lanlevan.myweather.bean

/**
 * The status fields every reply carries: code and msg (backend, "0" is success), status (weather
 * service, "ok" is success) and the almanac service's own status ("0" is success).
 */
open class BaseM {
    var code: String? = null
    var msg: String? = null
    var status: String? = null
    var 艾科瑞特_老黄历状态: String? = null
}
