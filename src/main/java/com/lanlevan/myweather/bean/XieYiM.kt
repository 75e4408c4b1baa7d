package com.lanlevan.myweather.bean

/** An agreement text (HTML) for the title asked. */
class XieYiM : BaseM() {
    var data: DataBean? = null

    class DataBean {
        var content: String? = null
    }
}
