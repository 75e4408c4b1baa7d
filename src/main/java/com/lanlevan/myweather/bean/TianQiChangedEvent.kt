package com.lanlevan.myweather.bean

/**
 * Posted by a home page when its weather arrives: the skycon and the page's index.
 */
class TianQiChangedEvent(
        var skycon: String,
        var position: Int
)
