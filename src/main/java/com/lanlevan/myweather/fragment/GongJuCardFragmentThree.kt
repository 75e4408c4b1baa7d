/*
 * Shows a seven-day forecast card for the location held in Constans. initData attaches an adapter
 * over m7DayDateList, shows the city name and starts one network request. The response arrives on
 * the main thread and is read as text. If CommonTools.parsingReturnWeatherData reports success
 * through its listener, the text is mapped with Gson into WeatherM. Realtime data fills the
 * current temperature, air quality and icon, and daily data fills today's range and summary and
 * rebuilds m7DayDateList before the adapter is told to redraw. My7DayAdapter turns each DayBean
 * into a row with a day label, date, combined day/night status, range and icon.
 */
package com.lanlevan.myweather.fragment

import androidx.recyclerview.widget.LinearLayoutManager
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
import kotlinx.android.synthetic.main.fragment_gongjucard_three.*
import okhttp3.ResponseBody
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GongJuCardFragmentThree : BaseFragment() {

    override fun initView(): Int {
        return R.layout.fragment_gongjucard_three
    }

    /**
     * Backing list for My7DayAdapter; it is filled only in onParsingSuccess and cleared before
     * each refill, so a repeated response replaces the rows rather than appending to them.
     */
    private val m7DayDateList = ArrayList<DayBean>()

    override fun initData() {
        // The adapter is attached before the request starts, so the refill and
        // notifyDataSetChanged in onParsingSuccess act on rows built over this same list.
        recyclerView.adapter = My7DayAdapter(m7DayDateList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        tvCity.text = Constans.city
        getWeatherData()
    }

    private fun getWeatherData() {
        // Longitude comes before latitude in the path, and dailysteps=7 asks for the seven daily
        // entries that the loop in onParsingSuccess reads by index.
        val url =
            "${BaseUrl.BASE_URL_OF_WEATHER}${Constans.lng},${Constans.lat}/weather.json?dailysteps=7"
        // Network work runs on the io scheduler and callbacks run on the main thread, which onNext
        // needs because it writes views; mCompositeSubscription must already be non-null here or
        // the !! throws.
        mCompositeSubscription!!.add(
            RetrofitHelper.getInstance(MyApp.context!!).server.getDataByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onCompleted() {

                    }

                    // A network or stream failure only logs the trace and shows a short toast, so
                    // the views keep whatever they showed before.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        CommonTools.toastShort("获取天气信息失败")
                    }

                    override fun onNext(body: ResponseBody) {
                        // The body text is read once into returnData and reused both for the check
                        // and for the Gson mapping.
                        val returnData = body.string()
                        CommonTools.parsingReturnWeatherData(returnData, object : CommonTools.OnParsingReturnListener {
                            override fun onParsingSuccess() {
                                // Mapping happens only if CommonTools.parsingReturnWeatherData
                                // calls back here, and a missing result makes the !! throw.
                                val weatherM = Gson().fromJson(returnData, WeatherM::class.java)
                                val result = weatherM.result!!
                                // The realtime and daily sections are applied independently, each
                                // only when its own status is ok, so one can update while the
                                // other stays unchanged.
                                if (result.realtime?.status == "ok") {
                                    result.realtime?.also {
                                        val temperature = it.temperature.toString()
                                        // A trailing .0 is dropped: 23.0 shows as 23°, while 23.5
                                        // stays 23.5°.
                                        tvWenDu.text =
                                            (if (temperature.endsWith(".0")) temperature.replace(".0", "") else temperature) + "°"
                                        tvKongQiZhiLiang.text = "空气质量: " + it.air_quality?.description?.chn
                                        ivPic.setImageResource(CommonTools.getTianQiImage(it.skycon))
                                    }
                                }
                                if (result.daily?.status == "ok") {
                                    result.daily?.also {
                                        // Today's range uses the first daily entry as it comes,
                                        // without the .0 trimming applied to the list rows.
                                        tvWenDuQuJian.text = "${it.temperature[0].min} ~ ${it.temperature[0].max}°C"
                                        m7DayDateList.clear()
                                        // Indices 0 to 6 are read from temperature and both skycon
                                        // lists, so each list must hold at least seven entries or
                                        // this throws.
                                        for (i in 0 until 7) {
                                            // Only the entry dated today sets tvTianQi: its
                                            // 08h-20h and 20h-32h statuses are shown once when
                                            // equal, or joined with 转 when they differ; if no
                                            // entry is today, tvTianQi keeps its old text.
                                            if (TimeUtils.isToday(
                                                    TimeUtils.string2Millis(
                                                        it.temperature[i].date.toString().split("T")[0],
                                                        SimpleDateFormat("yyyy-MM-dd")
                                                    )
                                                )
                                            ) {
                                                //特殊处理一下
                                                var day =
                                                    CommonTools.getTianQiStatus(it.skycon_08h_20h[i].value.toString())
                                                val night =
                                                    CommonTools.getTianQiStatus(it.skycon_20h_32h[i].value.toString())
                                                if (day != night) {
                                                    day = "${day}转$night"
                                                }
                                                tvTianQi.text = day
                                            }
                                            // Each row keeps the raw date text and both raw skycon
                                            // values, and convert works out the status text from
                                            // them later.
                                            val bean = DayBean("", "", "", "", "")
                                            bean.time = it.temperature[i].date.toString()
                                            bean.wenDuMin = it.temperature[i].min.toString()
                                            bean.wenDuMax = it.temperature[i].max.toString()
                                            if (bean.wenDuMin.endsWith(".0")) {
                                                bean.wenDuMin = bean.wenDuMin.replace(".0", "")
                                            }
                                            if (bean.wenDuMax.endsWith(".0")) {
                                                bean.wenDuMax = bean.wenDuMax.replace(".0", "")
                                            }
                                            bean.tianqi = it.skycon_08h_20h[i].value.toString()
                                            bean.tianqiTwo = it.skycon_20h_32h[i].value.toString()
                                            m7DayDateList.add(bean)
                                        }
                                        // One full redraw after all seven rows are added.
                                        recyclerView.adapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        })
                    }
                })
        )
    }

    inner class My7DayAdapter(data: MutableList<DayBean>) :
        BaseQuickAdapter<DayBean, BaseViewHolder>(R.layout.item_gongju_three, data) {
        override fun convert(helper: BaseViewHolder, item: DayBean) {
            // Only the date part before T is parsed, giving local midnight, so time can be
            // compared with todayMills below.
            val time = TimeUtils.string2Millis(item.time.split("T")[0], SimpleDateFormat("yyyy-MM-dd"))
            // The label starts as the weekday name and is then overridden: any date before the
            // start of today becomes 昨天 and today's date becomes 今天. The two checks cannot both
            // match.
            var dayLabel = TimeUtils.getChineseWeek(time)
            val today = TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd"))
            val todayMills = TimeUtils.string2Millis(today, SimpleDateFormat("yyyy-MM-dd"))
            if (time < todayMills) {
                dayLabel = "昨天"
            }
            if (TimeUtils.isToday(time)) {
                dayLabel = "今天"
            }
            val date = TimeUtils.millis2String(time, SimpleDateFormat("MM-dd"))
            var day = CommonTools.getTianQiStatus(item.tianqi)
            val night = CommonTools.getTianQiStatus(item.tianqiTwo)
            // Same day/night rule as tvTianQi: equal statuses show once and different ones are
            // joined with 转.
            day = if (day != night) {
                "${day}转$night"
            } else {
                day
            }
            // The icon is chosen from the daytime value only.
            helper.setText(R.id.tvTimeThree, dayLabel)
                .setText(R.id.tvDataThree, date)
                .setText(R.id.tvTianQiThree, day)
                .setText(R.id.tvWenDuThree, item.wenDuMin + "~" + item.wenDuMax + "°")
                .setImageResource(R.id.ivPicThree, CommonTools.getTianQiImage(item.tianqi))
        }
    }
}
