package com.lanlevan.myweather.bean

/** Switches by title; for "天气快报", status "0" means ads are shown. */
class HiddenResultM : BaseM() {
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var title: String? = null
        var status: String? = null
    }
}
