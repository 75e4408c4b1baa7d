/*
 * Holds an hourly result as nested mutable holders: ResultBean carries a HourlyBean whose series
 * are lists of datetime and value entries. Temperature entries use Wind1Bean, whose getter returns
 * a truncated integer string, and air quality splits into separate aqi and pm25 lists.
 */
package com.lanlevan.myweather.bean

class HourJiListM {

    var status: String? = null
    var api_version: String? = null
    var api_status: String? = null
    var lang: String? = null
    var unit: String? = null
    var result: ResultBean? = null

    class ResultBean {

        var hourly: HourlyBean? = null
        var forecast_keypoint: String? = null

        class HourlyBean {

            var status: String? = null
            var description: String? = null
            var air_quality: AirQualityBean? = null
            /**
             * The lists start empty instead of null, so a freshly created instance can be iterated
             * without null checks.
             */
            var precipitation: ArrayList<WindBean> = ArrayList()
            /**
             * Uses Wind1Bean rather than WindBean, so reading value gives a whole-number string.
             */
            var temperature: ArrayList<Wind1Bean> = ArrayList()

            var wind: ArrayList<WindBean> = ArrayList()
            var humidity: ArrayList<WindBean> = ArrayList()
            var cloudrate: ArrayList<WindBean> = ArrayList()
            var skycon: ArrayList<WindBean> = ArrayList()
            var pressure: ArrayList<WindBean> = ArrayList()//气压
            var visibility: ArrayList<WindBean> = ArrayList()//能见度
            var dswrf: ArrayList<WindBean> = ArrayList()

            class Wind1Bean {

                var datetime: String? = null
                //取整数部分，为空时按0处理
                var value: String? = null
                    get() {
                        // The conversion runs on every read while the backing field keeps the raw
                        // text. toInt truncates toward zero, so "23.7" reads as "23" and "-1.5" as
                        // "-1". A non-numeric string makes toFloat throw NumberFormatException.
                        val v: Float = field?.toFloat() ?: 0f
                        return v.toInt().toString()
                    }


                var speed: String? = null
                var direction: String? = null
            }

            class WindBean {

                var datetime: String? = null
                var value: String? = null
                var speed: String? = null
                var direction: String? = null
            }

            class AirQualityBean {

                var aqi: ArrayList<AqiBean> = ArrayList()
                var pm25: ArrayList<WindBean> = ArrayList()

                class AqiBean {

                    var datetime: String? = null
                    var value: ValueBean? = null

                    class ValueBean {

                        /**
                         * Both values default to 0 when they are never assigned.
                         */
                        var chn: Int = 0
                        var usa: Int = 0
                    }
                }
            }
        }

    }
}
