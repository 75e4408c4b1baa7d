package com.lanlevan.myweather.bean

/** The user record of login and editUser; the share reply uses only data.url. */
class LoginResultM : BaseM() {
    var data: DataBean? = null

    class DataBean {
        var id: String? = null
        var url: String? = null
        var isAmTixin: String? = null
        var isAmTime: String? = null
        var isPmTixin: String? = null
        var isPmTime: String? = null
    }
}
