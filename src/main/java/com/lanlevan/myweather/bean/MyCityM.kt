package com.lanlevan.myweather.bean

/** A saved city, stored as JSON in Constans.myCitys, with the last weather shown for it. */
class MyCityM(var name: String, var lng: String, var lat: String) {
    var skycon: String = ""
    var kongQiZhiLiang: String = ""
    var wenDuQuJian: String = ""
}
