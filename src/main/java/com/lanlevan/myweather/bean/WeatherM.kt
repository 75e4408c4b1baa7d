/*
 * Holds a parsed weather response as a tree of mutable nested classes, with a top-level status and
 * a result that splits into realtime, hourly and daily sections plus a keypoint string. Every
 * value starts as null or as an empty list, so readers must handle missing sections. Nearly all
 * numbers are kept as text. Only the temperature getters convert on read: they store the raw
 * string and return its whole-number part.
 */
package com.lanlevan.myweather.bean

import java.util.ArrayList

class WeatherM {

    var status: String? = null
    var result: ResultBean? = null

    class ResultBean {

        var realtime: RealtimeBean? = null
        /**
         * Typed with a class nested in HourJiListM, so hourly data here shares that class's shape
         * rather than having its own.
         */
        var hourly: HourJiListM.ResultBean.HourlyBean? = null
        var daily: DailyBean? = null
        var forecast_keypoint: String? = null

        class RealtimeBean {

            var status: String? = null
            // Whole-number part of the temperature; a missing value reads as 0
            var temperature: String? = null
                get() {
                    // Trace: "23.7" becomes 23.7f, then 23, then "23"; "-3.2" gives "-3" because
                    // toInt truncates toward zero. Non-numeric text throws NumberFormatException
                    // instead of reading as 0.
                    return (field ?: "0").toFloat().toInt().toString()
                }
            var humidity: String? = null
            var cloudrate: String? = null
            var skycon: String? = null
            var visibility: String? = null
            var dswrf: String? = null
            var wind: WindBean? = null
            var pressure: String? = null
            var apparent_temperature: String? = null
            var precipitation: PrecipitationBean? = null
            /**
             * Resolves to RealtimeBean.AirQualityBean, which holds only a description, not the
             * daily per-date lists.
             */
            var air_quality: AirQualityBean? = null
            var life_index: LifeIndexBean? = null


            class WindBean {

                var speed: String? = null
                var direction: String? = null
            }

            class PrecipitationBean {

                var local: LocalBean? = null
                var nearest: NearestBean? = null

                class LocalBean {

                    var status: String? = null
                    var datasource: String? = null
                    var intensity: String? = null
                }

                class NearestBean {

                    var status: String? = null
                    var distance: String? = null
                    var intensity: String? = null
                }
            }

            class AirQualityBean {

                var description: DescriptionBean? = null

                class DescriptionBean {

                    var chn: String? = null
                    var usa: String? = null
                }

                class AqiBean {

                    var chn: String? = null
                    var usa: String? = null
                }
            }

            class LifeIndexBean {

                var ultraviolet: UltravioletBean? = null
                var comfort: ComfortBean? = null

                class UltravioletBean {

                    var index: String? = null
                    var desc: String? = null
                }

                class ComfortBean {

                    var index: String? = null
                    var desc: String? = null
                }
            }
        }

        /**
         * Each list starts empty rather than null, and each entry carries its own date string.
         */
        class DailyBean {

            var status: String? = null
            var temperature: ArrayList<TemperatureBean> = arrayListOf()
            /**
             * Inside DailyBean this name resolves to DailyBean.AirQualityBean, not the realtime
             * class of the same name. The same holds for LifeIndexBean below, so renaming or
             * moving either nested class changes which type these fields get.
             */
            var air_quality: AirQualityBean? = null
            var skycon: ArrayList<SkyconBean> = arrayListOf()
            /**
             * Uses the same SkyconBean shape as skycon.
             */
            var skycon_08h_20h: ArrayList<SkyconBean> = arrayListOf()
            var skycon_20h_32h: ArrayList<SkyconBean> = arrayListOf()
            var life_index: LifeIndexBean? = null

            class TemperatureBean {

                var date: String? = null
                // The getters below return the whole-number part; a missing value reads as 0.
                // Same truncation as temperature: max "30.9" gives "30" and min "-0.5" gives
                // "0". Non-numeric text throws rather than reading as 0.
                var max: String? = null
                    get() = (field ?: "0").toFloat().toInt().toString()
                var min: String? = null
                    get() = (field ?: "0").toFloat().toInt().toString()
                var avg: String? = null
                    get() = (field ?: "0").toFloat().toInt().toString()
            }

            class AirQualityBean {
                var aqi: ArrayList<AqiBean> = arrayListOf()
                var pm25: ArrayList<Pm25Bean> = arrayListOf()

                class AqiBean {

                    var date: String? = null
                    var max: MaxBean? = null
                    // avg and min reuse MaxBean, so each holds its own chn and usa pair.
                    var avg: MaxBean? = null
                    var min: MaxBean? = null

                    class MaxBean {

                        var chn: String? = null
                        var usa: String? = null
                    }
                }

                /**
                 * Unlike TemperatureBean, these values have no converting getters and come back
                 * exactly as stored.
                 */
                class Pm25Bean {

                    var date: String? = null
                    var max: String? = null
                    var avg: String? = null
                    var min: String? = null
                }
            }

            class SkyconBean {

                var date: String? = null
                var value: String? = null
            }

            class LifeIndexBean {
                /**
                 * Each list is declared nullable even though it starts empty, so a null can still
                 * be assigned and callers need a null check before iterating.
                 */
                var ultraviolet: ArrayList<LifeBean>? = arrayListOf()
                var carWashing: ArrayList<LifeBean>? = arrayListOf()
                var dressing: ArrayList<LifeBean>? = arrayListOf()
                var comfort: ArrayList<LifeBean>? = arrayListOf()
                var coldRisk: ArrayList<LifeBean>? = arrayListOf()

                class LifeBean {

                    var date: String? = null
                    var index: String? = null
                    var desc: String? = null
                }
            }
        }
    }
}
