/*
 * Keeps app-wide settings and cached strings in the default SPUtils store. Every property reads or
 * writes that store on each access instead of holding a field, so values survive restarts and all
 * callers see the same data. Each getter supplies a fallback when the key is absent, mostly an
 * empty string. isLogin derives login state from userInfo. Nothing here parses the stored strings;
 * the weather and city entries hold whatever text callers put in them.
 */
package com.lanlevan.myweather

import com.blankj.utilcode.util.SPUtils

object Constans {
    /**
     * A fixed value held in memory, unlike every other property here, which goes to storage on
     * each access.
     */
    val wanNianLiKey="YOUR_WANNIANLI_KEY"
    /**
     * 首页广告状态
     */
    var hindGuangGao: String
        get() = SPUtils.getInstance().getString("hindGuangGao", "1")
        set(value) = SPUtils.getInstance().put("hindGuangGao", value)

    /**
     * Reads as an empty string when never set, so callers must treat "" as no stored value.
     */
    var shouYeBgUriStr: String
        get() = SPUtils.getInstance().getString("shouYeBgUriStr", "")
        set(value) = SPUtils.getInstance().put("shouYeBgUriStr", value)

    var mDayBgUriStr: String
        get() = SPUtils.getInstance().getString("mDayBgUriStr", "")
        set(value) = SPUtils.getInstance().put("mDayBgUriStr", value)

    /**
     * Falls back to "0" when unset. The setter takes a nullable type but force-unwraps it, so
     * assigning null throws NullPointerException before anything is written.
     */
    var index: String?
        get() = SPUtils.getInstance().getString("index", "0")
        set(value) = SPUtils.getInstance().put("index", value!!)

    var xieYiShow: String?
        get() = SPUtils.getInstance().getString("xieYiShow", "0")
        set(value) = SPUtils.getInstance().put("xieYiShow", value!!)

    /**
     *  7日天气
     */
    var my7DaysWeather: String?
        get() = SPUtils.getInstance().getString("my7DaysWeather", "")
        set(value) = SPUtils.getInstance().put("my7DaysWeather", value!!)
    /**
     *  3日天气
     */
    var my3DaysWeather: String?
        get() = SPUtils.getInstance().getString("my3DaysWeather", "")
        set(value) = SPUtils.getInstance().put("my3DaysWeather", value!!)

    /**
     *  今天天气
     */
    var tianqi: String
        get() = SPUtils.getInstance().getString("tianqi", "")
        set(value) = SPUtils.getInstance().put("tianqi", value)


    /**
     *  温度
     */
    var qujian: String
        get() = SPUtils.getInstance().getString("qujian", "")
        set(value) = SPUtils.getInstance().put("qujian", value)

    /**
     *  温度
     */
    var wendu: String
        get() = SPUtils.getInstance().getString("wendu", "")
        set(value) = SPUtils.getInstance().put("wendu", value)


        /**
     *  空气质量
     */
    var kongqiZhiLiang: String
        get() = SPUtils.getInstance().getString("kongqiZhiLiang", "")
        set(value) = SPUtils.getInstance().put("kongqiZhiLiang", value)

    /**
     * Returns true for any non-empty userInfo, including whitespace or malformed text. Writing ""
     * to userInfo makes this return false again.
     */
    fun isLogin(): Boolean {
        if (userInfo != "") {
            return true
        }
        return false
    }

    /**
     * userinfo
     */
    var userInfo: String
        get() = SPUtils.getInstance().getString("userInfo", "")
        set(value) = SPUtils.getInstance().put("userInfo", value)


    /**
     * Stored as plain text; lng and lat below are also strings and are never checked as numbers.
     */
    var city: String
        get() = SPUtils.getInstance().getString("city", "")
        set(value) = SPUtils.getInstance().put("city", value)
    /*
    经度
     */
    var lng: String
        get() = SPUtils.getInstance().getString("lng", "")
        set(value) = SPUtils.getInstance().put("lng", value)
    /*
    纬度地址
     */
    var lat: String
        get() = SPUtils.getInstance().getString("lat", "")
        set(value) = SPUtils.getInstance().put("lat", value)
    /*
    城市数据
     */
    var cityJson: String?
        get() = SPUtils.getInstance().getString("cityJson", "")
        set(value) = SPUtils.getInstance().put("cityJson", value!!)
    /*
我的城市数据 天气数据实体类
 */
    var myCitys: String?
        get() = SPUtils.getInstance().getString("myCitys", "")
        set(value) = SPUtils.getInstance().put("myCitys", value!!)

}
