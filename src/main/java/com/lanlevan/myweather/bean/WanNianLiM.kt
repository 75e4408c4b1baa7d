package com.lanlevan.myweather.bean

/**
 * One day's almanac as the calendar tab shows it: lunar date, what the day suits (宜) and avoids (忌).
 */
class WanNianLiM {
    var nongLi: String? = null
    var yi: String? = null
    var ji: String? = null
}
