/*
 * Holds the server roots and the endpoint paths used by the request layer; the roots come from JVM
 * system properties with built-in fallbacks.
 */
package com.lanlevan.myweather.api

/** 存放网路请求路径apikey，key的对象 */
object BaseUrl {
    /**
     * Evaluated once, on first use of BaseUrl.
     */
    val BASE_START_URL: String = System.getProperty("myweather.backend", "http://203.0.113.1:8080/KY/")
    val BASE_URL_OF_WEATHER: String = System.getProperty("myweather.weather", "https://api.caiyunapp.com/v2.5/YOUR_API_KEY/")
    val BASE_URL_OF_WANNIANLI: String = System.getProperty("myweather.wannianli", "http://v.juhe.cn/calendar/day?")
    private const val BASE_MIDDLE_URL_member = ""

    /**
     * The paths must stay const val so that RetrofitService can use them inside its annotations.
     */
    const val login = BASE_MIDDLE_URL_member + "api/tianqi/login"  //登录
    const val editUser = BASE_MIDDLE_URL_member + "api/tianqi/editUser"  //编辑用户信息
    const val xieyi = BASE_MIDDLE_URL_member + "api/tianqi/xieyi"
    const val fenxiang = BASE_MIDDLE_URL_member + "api/tianqi/fenxiang"  //分享成功
    const val hidden = BASE_MIDDLE_URL_member + "api/tianqi/hidden"
}
