/*
 * Shows the weather for one place whose name, longitude and latitude arrive as intent extras. The
 * weather endpoint is fetched on create and on pull-to-refresh, and the response fills the
 * current-conditions views, a 168-entry hourly list and a 7-entry daily list. initTabLayout then
 * turns the daily list into seven tabs. Selecting a tab copies that day's 24-hour slice of the
 * hourly list into the list shared with the horizontal My24HoursAdapter and swaps the header texts
 * to that day's values. A separate share request feeds a FenXiangDialog that either copies a link
 * to the clipboard or hands it to CommonTools.shareAppUrl.
 */
package com.lanlevan.myweather.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.lanlevan.myweather.R
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.bean.HoursBean
import com.lanlevan.myweather.bean.LoginResultM
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.tools.CommonTools

import java.text.SimpleDateFormat
import java.util.ArrayList

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Holds all parsed weather in three in-memory lists that are cleared and refilled on each
 * successful response; no state survives the activity.
 */
class CityWeatherActivity : BaseActivity() {

    private var lng: String = "" //经度
    private var lat: String = "" //纬度

    /**
     * Receives every hourly entry of the response, 168 when the hourly block is ok. initTabLayout
     * and the tab listener read it by index to cut out one day.
     */
    private val mHoursDateList = ArrayList<HoursBean>() //小时集合

    /**
     * The same instance is passed to My24HoursAdapter in onCreate, so it is always refilled in
     * place and followed by notifyDataSetChanged rather than replaced.
     */
    private val m24HoursDateList = ArrayList<HoursBean>() //当天24小时天气集合

    /**
     * Indexed by tab position, so tab i always shows day i of the response.
     */
    private val m7DayDateList = ArrayList<DayBean>() //7天预测

    /**
     * Sets up views before any data exists: the hourly RecyclerView starts with an empty list and
     * is filled later through the shared m24HoursDateList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_weather)

        findViewById<ImageView>(R.id.ivBack).clickDelay {
            finish()
        }
        setStatusBar(resources.getColor(R.color.color_touming), true, false)

        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("city")
        // Missing extras become empty strings, so the request URL is still built, just with empty
        // coordinates.
        lng = intent.getStringExtra("lng") ?: ""
        lat = intent.getStringExtra("lat") ?: ""

        // Pull-to-refresh reruns the same request; the observer's onCompleted or onError is what
        // ends the refresh animation.
        findViewById<SmartRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getWeatherData()
        }
        // Only pull-down refresh is used; the hourly and daily lists are never paged.
        findViewById<SmartRefreshLayout>(R.id.swipeRefreshLayout).setEnableLoadmore(false)

        // 今天24小时天气
        findViewById<RecyclerView>(R.id.recyclerView24).adapter = My24HoursAdapter(m24HoursDateList)
        // A horizontal layout manager lets the 24 hourly items scroll sideways in one row.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recyclerView24).layoutManager = layoutManager // 设置横向滚动

        // The first load runs right after the adapter is attached, so its result can reuse the
        // adapter through notifyDataSetChanged.
        getWeatherData()

        findViewById<ImageView>(R.id.ivFenXiang).clickDelay {
            fenxiang()
        }
    }

    /**
     * Asks the backend for share data, then shows a FenXiangDialog whose chosen channel decides
     * whether the returned url is copied or shared.
     */
    private fun fenxiang() {
        // The subscription is added to mCompositeSubscription, which BaseActivity is expected to
        // manage alongside the activity's lifetime.
        mCompositeSubscription!!.add(
            retrofitService!!.fenxiang()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onCompleted() {}
                    // Besides logging, this also ends any running pull-to-refresh, even though
                    // sharing does not start one.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        findViewById<SmartRefreshLayout>(R.id.swipeRefreshLayout).finishRefresh()
                    }

                    override fun onNext(body: ResponseBody) {
                        // ResponseBody can be read only once, so the text is kept in s and parsed
                        // again with Gson inside the success callback.
                        val s = body.string()
                        CommonTools.parsingReturnData(s, object : CommonTools.OnParsingReturnListener {
                            override fun onParsingSuccess() {
                                // Only the data part of the share response is used, and only its
                                // url; a null data leaves url as null.
                                val data = Gson().fromJson(s, LoginResultM::class.java).data
                                val fenXiangDialog = FenXiangDialog(this@CityWeatherActivity)
                                fenXiangDialog.setOnDialogClickListener(object : FenXiangDialog.OnDialogClickListener {
                                    override fun onClick(shareType: SHARE_MEDIA) {
                                        // The QZONE choice does not share at all: it puts the url
                                        // on the system clipboard and shows a copied-to-clipboard
                                        // toast.
                                        if (shareType == SHARE_MEDIA.QZONE) {
                                            // 获取剪贴板管理器
                                            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

                                            // 创建普通字符型ClipData
                                            val mClipData = ClipData.newPlainText("Label", data?.url)

                                            // 将ClipData内容放到系统剪贴板里。
                                            cm.setPrimaryClip(mClipData)
                                            CommonTools.toastShort("已复制到粘贴板")
                                        } else {
                                            // toString on a null url yields the text "null", which
                                            // is what reaches shareAppUrl in that case.
                                            CommonTools.shareAppUrl(this@CityWeatherActivity, shareType,
                                                data?.url.toString()
                                            )
                                        }
                                    }
                                }).show()
                            }
                        })
                    }
                })
        )
    }

    // 将回调结果交给友盟分享处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the weather URL, fetches it off the main thread, and on success fills the current
     * views and both lists before rebuilding the tabs.
     */
    private fun getWeatherData() {
        // Longitude comes before latitude. For lng 116.4 and lat 39.9 the path ends in
        // 116.4,39.9/weather.json. The 7 daily and 168 hourly steps match the seven tabs of 24
        // hours each.
        val url =
            "${BaseUrl.BASE_URL_OF_WEATHER}$lng,$lat/weather.json?dailysteps=7&hourlysteps=168"
        mCompositeSubscription!!.add(
            retrofitService!!.getDataByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Both completion and error end the refresh spinner, so it stops whether or
                    // not parsing succeeded.
                    override fun onCompleted() {
                        findViewById<SmartRefreshLayout>(R.id.swipeRefreshLayout).finishRefresh()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        findViewById<SmartRefreshLayout>(R.id.swipeRefreshLayout).finishRefresh()
                    }

                    override fun onNext(body: ResponseBody) {
                        val s = body.string()
                        CommonTools.parsingReturnWeatherData(s, object : CommonTools.OnParsingReturnListener {
                            override fun onParsingSuccess() {
                                // Each of the realtime, hourly and daily blocks is checked for
                                // status ok separately, so one failed block does not stop the
                                // others from being shown.
                                val result = Gson().fromJson(s, WeatherM::class.java).result

                                //实时天气
                                if (result!!.realtime?.status == "ok" && result.realtime != null) {
                                    val realtime = result.realtime

                                    // A whole-number temperature is shown without its decimal:
                                    // 25.0 becomes 25, while 25.3 stays 25.3. The same trimming is
                                    // applied to every hourly and daily temperature below.
                                    var temperature = realtime!!.temperature.toString()
                                    //截取温度字符串
                                    if (realtime.temperature.toString().endsWith(".0")) {
                                        temperature = realtime.temperature.toString().replace(".0", "")
                                    }

                                    //温度
                                    findViewById<TextView>(R.id.tvWenDu).text = "$temperature°"
                                    //当前空气质量
                                    findViewById<TextView>(R.id.tvKongQiZhiLiang).text =
                                        "空气质量: " + realtime.air_quality?.description?.chn
                                    // 是否适合晾晒
                                    findViewById<TextView>(R.id.tvLiangSai).text =
                                        if (realtime.skycon == "CLEAR_DAY" || realtime.skycon == "CLEAR_DAY") "适合晾晒" else "不适合晾晒"
                                    // 是否需要带伞
                                    findViewById<TextView>(R.id.tvDaiSan).text =
                                        if (realtime.skycon?.contains("RAIN") == true) "需要带伞" else "无需带伞"
                                    //晴雨图标
                                    findViewById<ImageView>(R.id.ivPic)
                                        .setImageResource(CommonTools.getBgImage(realtime.skycon))

                                }

                                //逐小时天气
                                if (result.hourly != null && result.hourly?.status == "ok") {
                                    // The loop indexes 0 to 167 directly, so it expects at least
                                    // 168 temperature and skycon entries in the hourly block.
                                    val hourly = result.hourly
                                    mHoursDateList.clear()
                                    for (i in 0..167) {
                                        val hourM = HoursBean("", "", "")
                                        hourM.time = hourly!!.temperature[i].datetime.toString()
                                        hourM.wenDu = hourly.temperature[i].value.toString()
                                        //截取温度字符串
                                        if (hourM.wenDu.endsWith(".0")) {
                                            hourM.wenDu = hourM.wenDu.replace(".0", "")
                                        }
                                        // tianqi keeps the raw skycon code; it is turned into an
                                        // icon only when the adapter binds the item.
                                        hourM.tianqi = hourly.skycon[i].value.toString()
                                        mHoursDateList.add(hourM)
                                    }
                                }

                                // This block also ends with initTabLayout, so the tabs and the
                                // hourly strip are rebuilt only when the daily status is ok.
                                if (result.daily?.status == "ok" && result.daily != null) {
                                    val daily = result.daily as WeatherM.ResultBean.DailyBean
                                    // The header range and the car-wash and dressing texts start
                                    // with day 0; selecting a tab later overwrites them with that
                                    // day's values.
                                    findViewById<TextView>(R.id.tvWenDuQuJian).text =
                                        daily.temperature[0].min.toString() + "°C ~ " + daily.temperature[0].max + "°C"


                                    //洗车指数
                                    daily.life_index?.carWashing?.let {
                                        findViewById<TextView>(R.id.tvXiChe).text = it[0].desc.toString()
                                    }

                                    //穿衣指数
                                    daily.life_index?.dressing?.let {
                                        findViewById<TextView>(R.id.tvChuanYi).text = it[0].desc.toString()
                                    }

                                    //7天数据
                                    m7DayDateList.clear()
                                    // Seven days are read by index, so the temperature, skycon,
                                    // life index and aqi arrays must each hold at least seven
                                    // entries.
                                    for (i in 0..6) {
                                        //今日天气
                                        if (TimeUtils.isToday(
                                                TimeUtils.string2Millis(
                                                    daily.temperature[i].date.toString().split("T")[0],
                                                    SimpleDateFormat("yyyy-MM-dd")
                                                )
                                            )
                                        ) {

                                            // For today only, the daytime (08h to 20h) and night
                                            // (20h to 32h) conditions are combined: equal statuses
                                            // show once, different ones A and B show as A转B.
                                            var tianqi = CommonTools.getTianQiStatus(daily.skycon_08h_20h[i].value.toString())
                                            val tianqiTwo = CommonTools.getTianQiStatus(daily.skycon_20h_32h[i].value.toString())
                                            if(tianqi != tianqiTwo){
                                                tianqi = "${tianqi}转${tianqiTwo}"
                                            }
                                            findViewById<TextView>(R.id.tvTianQi).text = tianqi
                                        }


                                        // Every field starts as an empty string and is overwritten
                                        // below; the date keeps its full text and is parsed with a
                                        // yyyy-MM-dd pattern when the tabs are built.
                                        val dayM = DayBean("", "", "", "", "")
                                        dayM.time = daily.temperature[i].date.toString()
                                        dayM.wenDuMin = daily.temperature[i].min.toString()
                                        dayM.wenDuMax = daily.temperature[i].max.toString()
                                        dayM.wenDuPingJun = daily.temperature[i].avg.toString()
                                        dayM.carWashing = daily.life_index?.carWashing!![i]
                                        dayM.dressing = daily.life_index?.dressing!![i]
                                        // The air-quality value is stored as text and parsed back
                                        // to a float when its tab is selected.
                                        dayM.air_quality = daily.air_quality?.aqi!![i].avg?.chn.toString()

                                        //截取温度字符串
                                        if (dayM.wenDuMin.endsWith(".0")) {
                                            dayM.wenDuMin = dayM.wenDuMin.replace(".0", "")
                                        }
                                        if (dayM.wenDuMax.endsWith(".0")) {
                                            dayM.wenDuMax = dayM.wenDuMax.replace(".0", "")
                                        }

                                        if (dayM.wenDuPingJun.endsWith(".0")) {
                                            dayM.wenDuPingJun = dayM.wenDuPingJun.replace(".0", "")
                                        }
                                        // Both half-day codes are kept, but the tab icon and the
                                        // drying and umbrella texts use only the daytime code.
                                        dayM.tianqi = daily.skycon_08h_20h[i].value.toString()
                                        dayM.tianqiTwo = daily.skycon_20h_32h[i].value.toString()
                                        m7DayDateList.add(dayM)
                                    }

                                    initTabLayout()
                                }
                            }
                        })
                    }
                })
        )
    }

    /**
     * Rebuilds the hourly strip and the seven day tabs from the lists just filled, and wires tab
     * selection to swap in that day's data.
     */
    private fun initTabLayout() {
        m24HoursDateList.clear()
        // Before any tab is selected, the strip shows the first 24 hourly entries, which line up
        // with day 0.
        for (i in mHoursDateList.withIndex()) {
            if (i.index < 24) {
                m24HoursDateList.add(i.value)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView24).adapter?.notifyDataSetChanged()

        // 刷新时先清掉上一次的标签和监听
        findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
        findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()

        // One tab is created per daily entry, each with its own inflated tab_view holding a day
        // label, a MM-dd date and a weather icon.
        for (i in 0..m7DayDateList.size - 1) {
            val tab: TabLayout.Tab = findViewById<TabLayout>(R.id.tabLayout).newTab()
            val tabView = LayoutInflater.from(this).inflate(R.layout.tab_view, null)
            val tvDay = tabView.findViewById<TextView>(R.id.tvDay)
            val tvData = tabView.findViewById<TextView>(R.id.tvData)
            val ivPic = tabView.findViewById<ImageView>(R.id.ivPic)

            val time = TimeUtils.string2Millis(m7DayDateList[i].time, SimpleDateFormat("yyyy-MM-dd"))
            // The date is compared with the start of today: an earlier date is labelled 昨天
            // (yesterday), a later one gets its Chinese weekday. The next step then replaces the
            // label with 今天 if the date is today.
            var day = if (time < TimeUtils.string2Millis(TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd")), SimpleDateFormat("yyyy-MM-dd"))
            ) {
                "昨天"
            } else {
                TimeUtils.getChineseWeek(time)
            }

            day = if (TimeUtils.isToday(time)) {//Android工具类库
                "今天"
            } else {
                day
            }

            tvDay.text = day
            tvData.text = TimeUtils.millis2String(time, SimpleDateFormat("MM-dd"))
            ivPic.setImageResource(CommonTools.getTianQiImage(m7DayDateList[i].tianqi))

            // The first tab gets the larger 13f size, matching the size used for a selected tab
            // and 12f for the rest.
            if (i == 0) {
                tvDay.setTextSize(13f)
            } else {
                tvDay.setTextSize(12f)
            }

            tab.customView = tabView

            // Tabs are added before the selection listener, so the selection made when the first
            // tab is added does not run it; the initial view comes from the realtime values and
            // the slice above.
            findViewById<TabLayout>(R.id.tabLayout).addTab(tab)
        }

        findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    m24HoursDateList.clear()
                    // Tab position p takes hourly entries p*24 to p*24+23; tab 2 takes 48 to 71,
                    // and tab 6 ends at 167, the last of the 168 hourly steps.
                    for (i in tab.position * 24..((tab.position + 1) * 24) - 1) {
                        m24HoursDateList.add(mHoursDateList[i])
                    }
                    findViewById<RecyclerView>(R.id.recyclerView24).adapter?.notifyDataSetChanged()

                    // From here the header shows the selected day's daily values instead of the
                    // realtime ones, with the first hour of the slice as the displayed
                    // temperature.
                    val model7 = m7DayDateList[tab.position]
                    //当前温度
                    findViewById<TextView>(R.id.tvWenDu).text = "${m24HoursDateList[0].wenDu}°"
                    //一天温度区间
                    findViewById<TextView>(R.id.tvWenDuQuJian).text =
                        model7.wenDuMin + "°C ~ " + model7.wenDuMax + "°C"
                    //当前空气质量
                    findViewById<TextView>(R.id.tvKongQiZhiLiang).text =
                        "空气质量: " + CommonTools.getKongQiZhiLiangStr(model7.air_quality.toFloat())

                    // 是否适合晾晒
                    findViewById<TextView>(R.id.tvLiangSai).text =
                        if (model7.tianqi == "CLEAR_DAY" || model7.tianqi == "CLEAR_DAY") "适合晾晒" else "不适合晾晒"
                    // 是否需要带伞
                    findViewById<TextView>(R.id.tvDaiSan).text =
                        if (model7.tianqi.contains("RAIN")) "需要带伞" else "无需带伞"
                    //洗车指数
                    findViewById<TextView>(R.id.tvXiChe).text = model7.carWashing?.desc.toString()
                    //穿衣指数
                    findViewById<TextView>(R.id.tvChuanYi).text = model7.dressing?.desc.toString()

                    //头部信息赋值
                    val customView = tab.customView as View
                    val tvDay = customView.findViewById<TextView>(R.id.tvDay)
                    val tvData = customView.findViewById<TextView>(R.id.tvData)

                    // Selecting a tab enlarges its day label to 13f, and the same label text is
                    // recomputed the same way as when the tab was built.
                    tvDay.setTextSize(13f)
                    var time = TimeUtils.string2Millis(m7DayDateList[tab.position].time, SimpleDateFormat("yyyy-MM-dd"))
                    var day = if (time < TimeUtils.string2Millis(TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd")), SimpleDateFormat("yyyy-MM-dd"))
                    ) {
                        "昨天"
                    } else {
                        TimeUtils.getChineseWeek(time)
                    }

                    day = if (TimeUtils.isToday(time)) {//Android工具类库
                        "今天"
                    } else {
                        day
                    }

                    tvDay.text = day
                    tvData.text = TimeUtils.millis2String(time, SimpleDateFormat("MM-dd"))

                }


                // Undoes the enlargement by setting the label back to 12f and rewriting the same
                // day and date text.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val customView = tab.customView as View
                    val tvDay = customView.findViewById<TextView>(R.id.tvDay)
                    val tvData = customView.findViewById<TextView>(R.id.tvData)

                    tvDay.setTextSize(12f)
                    var time = TimeUtils.string2Millis(m7DayDateList[tab.position].time, SimpleDateFormat("yyyy-MM-dd"))
                    var day = if (time < TimeUtils.string2Millis(TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd")), SimpleDateFormat("yyyy-MM-dd"))
                    ) {
                        "昨天"
                    } else {
                        TimeUtils.getChineseWeek(time)
                    }

                    day = if (TimeUtils.isToday(time)) {//Android工具类库
                        "今天"
                    } else {
                        day
                    }

                    tvDay.text = day
                    tvData.text = TimeUtils.millis2String(time, SimpleDateFormat("MM-dd"))
                }

                // Reselecting the current tab changes nothing, since its slice and header are
                // already shown.
                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })
    }


    /**
     * Binds each hourly entry to item_hour; it works on the list passed in, which is the
     * activity's m24HoursDateList.
     */
    inner class My24HoursAdapter(data: MutableList<HoursBean>) :
        BaseQuickAdapter<HoursBean, BaseViewHolder>(R.layout.item_hour, data) {

        override fun convert(helper: BaseViewHolder, item: HoursBean) {
            // The time text keeps what lies between T and +, so a datetime ending in T14:00+08:00
            // shows as 14:00.
            helper.setText(R.id.tvTime, item.time.split("T")[1].split("+")[0])
                .setText(R.id.tvWenDu, item.wenDu + "°")
                .setImageResource(R.id.ivPic, CommonTools.getTianQiImage(item.tianqi))
        }
    }
}
