/*
 * Shows a one-day weather card for the location in Constans. initData sets the city name and
 * starts a single request for one daily step. The response is handled on the main thread and
 * mapped with Gson into WeatherM once CommonTools.parsingReturnWeatherData reports success. It is
 * then split into a realtime part that sets temperature, air quality text and icon, and a daily
 * part that sets today's range and combined day/night status.
 */
package com.lanlevan.myweather.fragment

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.MyApp
import com.lanlevan.myweather.R
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.base.BaseFragment
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.tools.CommonTools
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_gongjucard_two.*
import okhttp3.ResponseBody
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GongJuCardFragmentTwo : BaseFragment() {
    override fun initView(): Int {
        return R.layout.fragment_gongjucard_two
    }

    override fun initData() {
        tvCity.text = Constans.city
        getWeatherData()
    }

    private fun getWeatherData() {
        // dailysteps=1 asks for a single daily entry, and only index 0 of the daily lists is read
        // below.
        val url =
            "${BaseUrl.BASE_URL_OF_WEATHER}${Constans.lng},${Constans.lat}/weather.json?dailysteps=1"
        // Work runs on io and results arrive on the main thread because onNext writes views;
        // mCompositeSubscription must be non-null here.
        mCompositeSubscription!!.add(
            RetrofitHelper.getInstance(MyApp.context!!).server.getDataByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onCompleted() {

                    }

                    // A failure logs the trace and shows a toast, and previously shown values stay
                    // in place.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        CommonTools.toastShort("获取天气信息失败")
                    }

                    override fun onNext(body: ResponseBody) {
                        // The text is read once and reused for both the check and the mapping.
                        val returnData = body.string()
                        CommonTools.parsingReturnWeatherData(returnData, object : CommonTools.OnParsingReturnListener {
                            override fun onParsingSuccess() {
                                // This runs only if parsingReturnWeatherData calls
                                // onParsingSuccess, and a missing result makes the !! throw.
                                val weatherM = Gson().fromJson(returnData, WeatherM::class.java)
                                val result = weatherM.result!!
                                // Each section is applied only when its own status is ok,
                                // independently of the other.
                                if (result.realtime?.status == "ok") {
                                    result.realtime?.also {
                                        val temperature = it.temperature.toString()
                                        // 23.0 becomes 23°, while 23.5 stays 23.5°.
                                        tvWenDu.text =
                                            (if (temperature.endsWith(".0")) temperature.replace(".0", "") else temperature) + "°"
                                        // Unlike the seven-day card, the air quality description
                                        // is shown without a label prefix.
                                        tvKongQiZhiLiang.text = it.air_quality?.description?.chn.toString()
                                        ivPic.setImageResource(CommonTools.getTianQiImage(it.skycon))
                                    }
                                }
                                if (result.daily?.status == "ok") {
                                    result.daily?.also {
                                        // The range uses the raw min and max, so a whole number
                                        // keeps its .0 here.
                                        tvWenDuQuJian.text = "${it.temperature[0].min} ~ ${it.temperature[0].max}°C"

                                        var day =
                                            CommonTools.getTianQiStatus(it.skycon_08h_20h[0].value.toString())
                                        val night =
                                            CommonTools.getTianQiStatus(it.skycon_20h_32h[0].value.toString())
                                        // The daytime (08h-20h) and night (20h-32h) statuses
                                        // appear once when they match, and otherwise are joined as
                                        // day转night.
                                        day = if (day != night) {
                                            "${day}转$night"
                                        } else {
                                            day
                                        }

                                        tvTianQi.text = day
                                    }
                                }
                            }
                        })
                    }
                })
        )
    }

    inner class My7DayAdapter(data: MutableList<DayBean>) :
        BaseQuickAdapter<DayBean, BaseViewHolder>(R.layout.item_bujian_one, data) {
        override fun convert(helper: BaseViewHolder, item: DayBean) {
            val time = TimeUtils.string2Millis(item.time.split("T")[0], SimpleDateFormat("yyyy-MM-dd"))
            var dayLabel =
                TimeUtils.millis2String(time, SimpleDateFormat("MM月dd日"))
            val today = TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd"))
            val todayMills = TimeUtils.string2Millis(today, SimpleDateFormat("yyyy-MM-dd"))
            if (time < todayMills) {
                dayLabel = "昨天"
            }
            if (TimeUtils.isToday(time)) {
                dayLabel = "今天"
            }
            helper.setText(R.id.tvTime, dayLabel)
                .setText(R.id.tvWenDu, item.wenDuMin + "~" + item.wenDuMax + "°")
                .setImageResource(R.id.ivPic, CommonTools.getTianQiImage(item.tianqi))
        }
    }
}
