/*
 * Collects app-wide helpers in a companion object: toasts through the application context, Umeng
 * web sharing, mapping weather condition codes to Chinese labels, icons and backgrounds, checking
 * server replies before calling back a listener, Glide image loading, and keeping the saved city
 * list. The city list lives as a JSON string in Constans.myCitys. Every add, update and delete
 * reads it with getMyCityList, edits that parsed copy and writes the whole list back as JSON, so a
 * change only counts once that write happens. Forecast lists are read the same way from Constans
 * strings, and city lookup copies a bundled city.json asset into Constans.cityJson on first use.
 */
package com.lanlevan.myweather.tools

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.makeramen.roundedimageview.RoundedImageView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.MyApp
import com.lanlevan.myweather.R
import com.lanlevan.myweather.ReadAssetUtil
import com.lanlevan.myweather.bean.BaseM
import com.lanlevan.myweather.bean.CityM
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.bean.MyCityM

/**
 * Holds no instance state; all helpers live in the companion object and are called as
 * CommonTools.x, with OnParsingReturnListener nested as the callback type for the parsing methods.
 */
class CommonTools {
    companion object {
        fun toastShort(showStr: String) {
            // Uses MyApp.context rather than an Activity, so callers need no Context of their own.
            val toast = Toast.makeText(MyApp.context, showStr, Toast.LENGTH_SHORT)
            toast.show()
        }


        /** 分享 */
        fun shareAppUrl(activity: Activity, shareType: SHARE_MEDIA, url: String) {
            // The url becomes the shared web link; title and description are fixed texts, so every
            // share shows the same card whatever screen it comes from.
            val web = UMWeb(url)
            web.title = "天气预报"//标题
            web.description = "看天气，就用天气预报，点击下载"
            // share() goes to the single platform given by shareType; nothing here looks at the
            // result.
            ShareAction(activity)
                .withMedia(web)
                .setPlatform(shareType)
                .share()
        }


        /** 根据英文转中文 天气状态 */
        fun getTianQiStatus(status: String?): String {
            // Starts empty, so a null status and any code not listed both yield an empty label,
            // e.g. "UNKNOWN" gives "".
            var str = ""
            status?.let {
                // Day and night variants share one label; DUST, SAND and the three HAZE levels
                // have labels here but fall back to the clear-day icon in getTianQiImage.
                str = when (status) {
                    "CLEAR_DAY", "CLEAR_NIGHT" -> {
                        "晴"
                    }
                    "PARTLY_CLOUDY_DAY", "PARTLY_CLOUDY_NIGHT" -> {
                        "多云"
                    }
                    "CLOUDY" -> {
                        "阴"
                    }
                    "LIGHT_HAZE" -> {
                        "轻度雾霾"
                    }
                    "MODERATE_HAZE" -> {
                        "中度雾霾"
                    }
                    "HEAVY_HAZE" -> {
                        "重度雾霾"
                    }
                    "LIGHT_RAIN" -> {
                        "小雨"
                    }
                    "MODERATE_RAIN" -> {
                        "中雨"
                    }
                    "HEAVY_RAIN" -> {
                        "大雨"
                    }
                    "STORM_RAIN" -> {
                        "暴雨"
                    }
                    "FOG" -> {
                        "雾"
                    }
                    "LIGHT_SNOW" -> {
                        "小雪"
                    }
                    "MODERATE_SNOW" -> {
                        "中雪"
                    }
                    "HEAVY_SNOW" -> {
                        "大雪"
                    }
                    "STORM_SNOW" -> {
                        "暴雪"
                    }
                    "DUST" -> {
                        "浮尘"
                    }
                    "SAND" -> {
                        "沙尘"
                    }
                    "WIND" -> {
                        "大风"
                    }
                    else -> ""
                }
            }
            return str
        }


        /** 根据英文转图片 天气状态 */
        fun getTianQiImage(status: String?): Int {
            // The clear-day icon is both the starting value and the else branch, so null or
            // unlisted codes, HAZE, DUST and SAND included, still get an icon.
            var img = R.mipmap.icon_tianqi_baitian_qing
            status?.let {
                img = when (status) {
                    "CLEAR_DAY" -> {
                        R.mipmap.icon_tianqi_baitian_qing
                    }
                    "CLEAR_NIGHT" -> {
                        R.mipmap.icon_tianqi_wanshang_qing
                    }
                    "PARTLY_CLOUDY_DAY" -> {
                        R.mipmap.icon_tianqi_baitian_duoyue
                    }
                    "PARTLY_CLOUDY_NIGHT" -> {
                        R.mipmap.icon_tianqi_wanshang_duoyue
                    }
                    "CLOUDY" -> {
                        R.mipmap.icon_tianqi_yin
                    }
                    "LIGHT_RAIN" -> {
                        R.mipmap.icon_tianqi_xiaoyu
                    }
                    "MODERATE_RAIN" -> {
                        R.mipmap.icon_tianqi_zhongyu
                    }
                    "HEAVY_RAIN" -> {
                        R.mipmap.icon_tianqi_dayu
                    }
                    "STORM_RAIN" -> {
                        R.mipmap.icon_tianqi_baoyu
                    }
                    "FOG" -> {
                        R.mipmap.icon_tianqi_wu
                    }
                    "LIGHT_SNOW" -> {
                        R.mipmap.icon_tianqi_xiaoxue
                    }
                    "MODERATE_SNOW" -> {
                        R.mipmap.icon_tianqi_zhongxue
                    }
                    "HEAVY_SNOW" -> {
                        R.mipmap.icon_tianqi_daxue
                    }
                    "STORM_SNOW" -> {
                        R.mipmap.icon_tianqi_baoxue
                    }
                    "WIND" -> {
                        R.mipmap.icon_tianqi_dafeng
                    }
                    else -> R.mipmap.icon_tianqi_baitian_qing
                }
            }
            return img
        }

        /** 根据英文转背景图片 天气状态 */
        fun getBgImage(status: String?): Int {
            // Returns straight from each branch; anything unmatched, including null, DUST and
            // SAND, drops through to the clear-day background below. Each group of rain or snow
            // levels shares one background, and FOG groups with the haze levels.
            when (status) {
                "CLEAR_DAY" -> return R.mipmap.icon_bg_bt_qing
                "CLEAR_NIGHT" -> return R.mipmap.icon_bg_ws_qing
                "PARTLY_CLOUDY_DAY", "PARTLY_CLOUDY_NIGHT" -> return R.mipmap.icon_bg_duoyun
                "CLOUDY" -> return R.mipmap.icon_bg_yin
                "LIGHT_RAIN", "MODERATE_RAIN", "HEAVY_RAIN", "STORM_RAIN" -> return R.mipmap.icon_bg_yu
                "LIGHT_SNOW", "MODERATE_SNOW", "HEAVY_SNOW", "STORM_SNOW" -> return R.mipmap.icon_bg_xue
                "FOG", "LIGHT_HAZE", "MODERATE_HAZE", "HEAVY_HAZE" -> return R.mipmap.icon_bg_wumai
                "WIND" -> return R.mipmap.icon_bg_feng

            }
            return R.mipmap.icon_bg_bt_qing
        }


        /** 解析返回数据 */
        fun parsingReturnData(string: String, parsingReturnListener: OnParsingReturnListener) {
            // Gson builds the whole BaseM from the body; a body that is not JSON makes fromJson
            // throw, and the listener is not called.
            val m: BaseM = Gson().fromJson(string, BaseM::class.java)
            // Only code "0" calls onParsingSuccess; the callback carries no data, so the caller
            // parses its own payload inside it.
            when (m.code) {
                "0" -> parsingReturnListener.onParsingSuccess()
                else -> {
                    if (m.msg!!.isNotEmpty()) {
                        // Any other code shows the server's msg as a toast when it is non-empty,
                        // and the listener is never told of the failure.
                        toastShort(m.msg.toString())
                    }
                }
            }
        }

        /** 解析返回天气信息数据 */
        fun parsingReturnWeatherData(string: String, parsingReturnListener: OnParsingReturnListener) {
            val m = Gson().fromJson(string, BaseM::class.java)
            // Weather replies are judged by status rather than code: only "ok" calls back, and
            // every other value, null included, shows a fixed failure toast.
            when (m.status) {
                "ok" -> {
                    parsingReturnListener.onParsingSuccess()
                }
                else -> {
                    toastShort("获取天气信息失败")
                }
            }
        }


        /** 解析返回艾科瑞特-老黄历数据 */
        fun parsingReturnWanNianLiData(string: String, parsingReturnListener: OnParsingReturnListener) {
            val m = Gson().fromJson(string, BaseM::class.java)
            // Same pattern as above, keyed on a third BaseM field whose success value is the
            // string "0".
            when (m.艾科瑞特_老黄历状态) {
                "0" -> {
                    parsingReturnListener.onParsingSuccess()
                }
                else -> {
                    toastShort("获取信息失败")
                }
            }
        }

        /** 加载网络图片 圆角 */
        fun showGlideRoundedImage(context: Context, url: String?, image: RoundedImageView, errorResoure: Int = R.mipmap.ic_launcher) {
            // The fallback resource serves as both placeholder and error image; centerCrop fills
            // the view, and DiskCacheStrategy.RESOURCE caches the transformed result on disk.
            val options = RequestOptions()
                .placeholder(errorResoure)//先设置默认图片
                .error(errorResoure)//然后设置加载失败的图片
                .centerCrop()
                .skipMemoryCache(false)// 不跳过内存缓存
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            // A null url becomes the text "null" through toString, so that is what Glide is asked
            // to load.
            Glide.with(context)
                .load(url.toString())
                .apply(options)
                .into(image) //设置控件
        }

        /** 加载网络图片 普通 */
        fun showGlideImage(context: Context, url: String?, image: ImageView, errorResoure: Int = R.mipmap.ic_launcher) {
            // Same as the rounded loader but with no placeholder, so nothing is shown in place of
            // the image until the load ends.
            val options = RequestOptions()
                .error(errorResoure)//然后设置加载失败的图片
                .centerCrop()
                .skipMemoryCache(false)// 不跳过内存缓存
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            Glide.with(context)
                .load(url.toString())
                .apply(options)
                .into(image) //设置控件
        }


        /** 获取MyCityList数据 */
        fun getMyCityList(): ArrayList<MyCityM> {
            // Always returns a fresh mutable list; an unset or empty Constans.myCitys gives an
            // empty list rather than null.
            val list = ArrayList<MyCityM>()
            if (!Constans.myCitys.isNullOrEmpty()) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson can
                // build MyCityM objects rather than generic maps.
                val bean = JsonUtils.parseArray<MyCityM>(
                    Constans.myCitys,
                    object : TypeToken<List<MyCityM>>() {}
                )
                list.addAll(bean)
            }
            return list
        }

        /** 获取3DaysWeather数据 */
        fun getDayBeanList(): ArrayList<DayBean> {
            // Same read pattern as getMyCityList, over the three-day forecast JSON.
            val list = ArrayList<DayBean>()
            if (!Constans.my3DaysWeather.isNullOrEmpty()) {
                val bean = JsonUtils.parseArray<DayBean>(
                    Constans.my3DaysWeather,
                    object : TypeToken<List<DayBean>>() {}
                )
                list.addAll(bean)
            }
            return list
        }

        /** 获取7DaysWeather数据 */
        fun get7DayBeanList(): ArrayList<DayBean> {
            // Same again for the seven-day forecast JSON string.
            val list = ArrayList<DayBean>()
            if (!Constans.my7DaysWeather.isNullOrEmpty()) {
                val bean = JsonUtils.parseArray<DayBean>(
                    Constans.my7DaysWeather,
                    object : TypeToken<List<DayBean>>() {}
                )
                list.addAll(bean)
            }
            return list
        }

        /** 添加有城市列表 */
        fun addMyCityList(bean: MyCityM, isAddToTop: Boolean = false) {
            val list = getMyCityList()
            var isExist = false
            // Names are the identity key; the loop does not stop at a match, but the outcome is
            // the same.
            for (m in list) {
                if (bean.name == m.name) {
                    isExist = true
                }
            }
            if (!isExist) {//如果没有存在. 就添加
                // With isAddToTop the city goes first, e.g. [A, B] plus C gives [C, A, B];
                // otherwise [A, B, C].
                if (isAddToTop) {
                    list.add(0, bean)
                } else {
                    list.add(bean)
                }
            }
            // Written back even when nothing was added, so the stored JSON is always re-serialized
            // from the parsed list.
            Constans.myCitys = Gson().toJson(list)
        }

        /** 更新有城市列表 */
        fun updataMyCityList(bean: MyCityM) {
            val list = getMyCityList()
            // Only skycon is copied onto matching entries; their other fields stay as stored, and
            // a name not in the list changes nothing.
            for (m in list) {
                if (bean.name == m.name) {
                    m.skycon = bean.skycon
                }
            }
            Constans.myCitys = Gson().toJson(list)
        }

        /** 删除有城市列表 */
        fun deleteMyCityList(bean: MyCityM) {
            val list = getMyCityList()
            var isExist = false
            var i = -1
            // With duplicate names i ends at the last matching index, and only that one entry is
            // removed.
            for ((index, m) in list.withIndex()) {
                if (bean.name == m.name) {
                    isExist = true
                    i = index
                }
            }
            // A missing name leaves i at -1, so the removal is guarded by isExist.
            if (isExist) {
                list.removeAt(i)
            }
            Constans.myCitys = Gson().toJson(list)
        }


        /** 获取CityList数据 */
        fun getCityList(): List<CityM> {
            // city.json is read from assets only while the cached string is null or empty; after
            // that the cached text is reused but still parsed on every call.
            if (Constans.cityJson.isNullOrEmpty()) {
                Constans.cityJson = ReadAssetUtil.getJson(MyApp.context, "city.json")
            }
            val list: List<CityM> = JsonUtils.parseArray(
                Constans.cityJson,
                object : TypeToken<List<CityM>>() {}
            )
            return list
        }

        /** 根据城市名称获取城市经纬度 */
        fun getCityByName(cityName: String): CityM.AreaArrBean {
            // Fixed fallback entry returned when no area name matches.
            var zhou = CityM.AreaArrBean(410100, "Z", "郑州市", "郑州", "113.665413","34.757977",2)

            val list = getCityList()
            for (c in list) {
                // Walks each CityM's areaArr in list order and returns the first area whose name
                // equals cityName exactly; areaArr is asserted non-null.
                for (a in c.areaArr!!) {
                    if (cityName == a.name)
                        return a
                }
            }
            return zhou
        }

        /** 根据空气质量分数获取空气质量状态 */
        fun getKongQiZhiLiangStr(zhiLiang: Float): String {
            return when {
                // Ranges are open below and closed above: 50 gives the first label, 50.5 the
                // second; 0, negatives and anything over 300 give "".
                zhiLiang > 0 && zhiLiang <= 50 -> {
                    "优"
                }
                zhiLiang > 50 && zhiLiang <= 100 -> {
                    "良"
                }
                zhiLiang > 100 && zhiLiang <= 150 -> {
                    "轻度污染"
                }
                zhiLiang > 150 && zhiLiang <= 200 -> {
                    "中度污染"
                }
                zhiLiang > 200 && zhiLiang <= 300 -> {
                    "重度污染"
                }
                else -> {
                    ""
                }
            }
        }

    }

    /** 解析返回数据 */
    interface OnParsingReturnListener {
        /**
         * Called only on success; failures are reported by toast inside the parsing methods, so
         * implementers get no failure callback.
         */
        fun onParsingSuccess()
    }
}
