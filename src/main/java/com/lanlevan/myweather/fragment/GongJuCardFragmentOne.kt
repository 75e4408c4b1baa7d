/*
 * Shows a weather card with the city name, current temperature, air quality, sky icon and today's
 * range and condition, plus a grid of daily forecasts. initData binds the grid's adapter to
 * m7DayDateList, fills in the city, then starts the request. The response is read on the main
 * thread, and views are filled from its realtime and daily sections. The daily loop clears and
 * refills the shared m7DayDateList before telling the adapter to redraw, so the list and the
 * adapter must stay the same instance.
 */
package com.lanlevan.myweather.fragment

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GongJuCardFragmentOne : BaseFragment() {

    /**
     * Backing list owned by the fragment and handed by reference to My7DayAdapter, so changes here
     * show after notifyDataSetChanged.
     */
    val m7DayDateList = arrayListOf<DayBean>()

    override fun initView(): Int = R.layout.fragment_gongjucard_one
    /**
     * The adapter and layout manager are set before getWeatherData, so the response callback can
     * refresh an existing adapter.
     */
    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = My7DayAdapter(m7DayDateList)
            // Three columns, matching the three daily entries the request asks for.
            layoutManager = GridLayoutManager(context, 3)
        }
        requireView().findViewById<TextView>(R.id.tvCity).run {
            text = Constans.city
        }
        getWeatherData()
    }

    /**
     * Binds one DayBean per grid cell, showing a date label, a min~max temperature and an icon for
     * the daytime condition only.
     */
    inner class My7DayAdapter(data: MutableList<DayBean>) : BaseQuickAdapter<DayBean, BaseViewHolder>(R.layout.item_bujian_one, data) {

        override fun convert(helper: BaseViewHolder, item: DayBean) {
            //判断时间
            val timestamp = TimeUtils.string2Millis(item.time.split("T")[0], SimpleDateFormat("yyyy-MM-dd"))
            // Keeps only the text before the first T in item.time, parses it as a day and formats
            // it as month and day for cells that are neither today nor earlier.
            val nowChnDate = TimeUtils.millis2String(timestamp, SimpleDateFormat("MM月dd日"))

            // Today's date as text, parsed back below to get the millis at the start of today.
            val nowRealDay = TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd"))

            //判断是不是今天
            val isToday = TimeUtils.isToday(timestamp)

            //获取当天的日期
            val nowRealDate = TimeUtils.string2Millis(nowRealDay, SimpleDateFormat("yyyy-MM-dd"))

            // Today shows 今天. Any day before the start of today shows 昨天, not only yesterday.
            // Later days show the formatted month and day.
            helper.setText(R.id.tvTime, if (isToday) "今天" else if (timestamp < nowRealDate) "昨天" else nowChnDate)
                .setText(R.id.tvWenDu, item.wenDuMin + "~" + item.wenDuMax + "°")
                .setImageResource(R.id.ivPic, CommonTools.getTianQiImage(item.tianqi))
        }

    }

    private fun getWeatherData() {
        // The endpoint path puts longitude before latitude and asks for three daily steps, which
        // the loop over indexes 0..2 relies on.
        val url = BaseUrl.BASE_URL_OF_WEATHER + Constans.lng + "," + Constans.lat + "/weather.json?dailysteps=3"

        // Network work runs on the io scheduler and callbacks on the main thread, so onNext can
        // touch views directly. The subscription is added to the fragment's
        // mCompositeSubscription.
        mCompositeSubscription!!.add(
            RetrofitHelper.getInstance(MyApp.context!!).server.getDataByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Any request or stream error only logs and shows a short toast. The views
                    // keep their previous content.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        CommonTools.toastShort("获取天气信息失败")
                    }

                    override fun onCompleted() {

                    }

                    // The body is read once into s, because the same text is needed both for the
                    // parsing check and for Gson.
                    override fun onNext(data: ResponseBody) {
                        val s = data.string()
                        CommonTools.parsingReturnWeatherData(s, object :
                            CommonTools.OnParsingReturnListener {
                            override fun onParsingSuccess() {
                                // The body is mapped to WeatherM only after the parsing listener
                                // reports success, and result is asserted non-null.
                                val result = Gson().fromJson(s, WeatherM::class.java).result!!

                                //当前的数据
                                result.realtime?.let {
                                    // Realtime views are updated only when that section's status
                                    // is ok.
                                    if (it.status == "ok") {
                                        requireView().findViewById<TextView>(R.id.tvWenDu).run {
                                            // Drops a trailing .0 so whole temperatures show
                                            // without decimals, for example 25.0 becomes 25°,
                                            // while 25.5 stays 25.5°.
                                            text = (it.temperature.toString()
                                                .endsWith(
                                                    ".0"
                                                )
                                                    .let { ret ->
                                                        if (ret) {
                                                            it.temperature.toString()
                                                                .replace(".0", "")
                                                        } else it.temperature.toString()
                                                    } + "°")
                                        }

                                        //空气质量
                                        requireView().findViewById<TextView>(R.id.tvKongQiZhiLiang)
                                            .run {
                                                // If air_quality or its description is null, the
                                                // text ends in the literal null.
                                                text = "空气质量: " + it.air_quality?.description?.chn
                                            }

                                        //天气状态
                                        requireView().findViewById<ImageView>(R.id.ivPic).run {
                                            setImageResource(
                                                CommonTools.getTianQiImage(it.skycon)
                                            )
                                        }
                                    }
                                }

                                //今天到未来的天气状态
                                result.daily?.let {
                                    // Daily views and the grid are updated only when that
                                    // section's status is ok, and each used list must hold at
                                    // least three entries.
                                    if (it.status == "ok") {
                                        //温度区间
                                        requireView().findViewById<TextView>(R.id.tvWenDuQuJian)
                                            .run {
                                                // Index 0 is taken as today's range, without
                                                // checking its date.
                                                text = it.temperature[0].min.toString() + " ~ " +
                                                        it.temperature[0].max.toString() + "°C"
                                            }

                                        // Clearing first keeps repeated responses from stacking
                                        // entries onto the grid.
                                        m7DayDateList.clear()
                                        for (i in 0 .. 2){
                                            // Only the entry whose date part is today sets the
                                            // condition text. If none matches, tvTianQi keeps its
                                            // old value.
                                            if (TimeUtils.isToday(
                                                    TimeUtils.string2Millis(
                                                        it.temperature[i].date.toString()
                                                            .split("T")[0], SimpleDateFormat("yyyy-MM-dd")
                                                    )
                                                )
                                            ) {
                                                var day =
                                                    CommonTools.getTianQiStatus(it.skycon_08h_20h[i].value.toString())

                                                val night =
                                                    CommonTools.getTianQiStatus(it.skycon_20h_32h[i].value.toString())

                                                // When the daytime and night conditions differ, both
                                                // are joined with 转, for example sunny then rain.
                                                if (day != night) {
                                                    day = "${day}转$night"
                                                }
                                                //今天的状态
                                                requireView().findViewById<TextView>(R.id.tvTianQi)
                                                    .run {
                                                        text = day
                                                    }
                                            }

                                            // Each entry is built empty and then filled inside
                                            // run, which returns the same object to add.
                                            m7DayDateList.add(DayBean("","","","","").run {
                                                this.time = it.temperature[i].date.toString()
                                                this.wenDuMin = it.temperature[i].min.toString()
                                                this.wenDuMax = it.temperature[i].max.toString()

                                                // Same trailing .0 trim as the current temperature,
                                                // so a min of 18.0 is stored as 18.
                                                if(this.wenDuMin.endsWith(".0")){
                                                    this.wenDuMin = this.wenDuMin.replace(".0","")
                                                }

                                                if(this.wenDuMax.endsWith(".0")){
                                                    this.wenDuMax = this.wenDuMax.replace(".0","")
                                                }

                                                // tianqi holds the daytime sky value the cell icon
                                                // uses, and tianqiTwo holds the night value, which
                                                // the adapter does not show.
                                                this.tianqi = it.skycon_08h_20h[i].value.toString()
                                                this.tianqiTwo = it.skycon_20h_32h[i].value.toString()
                                                this
                                            })
                                        }
                                        // One full refresh after all three entries are added,
                                        // since the list was cleared and rebuilt.
                                        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
                                            adapter?.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        })
                    }

                })
        )
    }
}
