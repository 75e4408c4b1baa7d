/*
 * Shows the weather page for one location. initData wires the views, then fetches a 7-day forecast
 * and a 24-hour forecast for the stored lng and lat and fills the views from the parsed JSON. Both
 * request methods do their network work on Schedulers.io and handle the result on the main thread.
 * They write into m24HoursDateList and m7DayDateList, which the three adapters hold by reference,
 * so each update clears and refills those lists and then notifies the adapters. getWeatherData
 * also copies current values into Constans, posts a TianQiChangedEvent and redraws the chart
 * through setData. When Constans.hindGuangGao is "0", three express ads load into their
 * containers, and onDestroy destroys them.
 */
package com.lanlevan.myweather.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.bytedance.novel.pangolin.NovelSDK
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.MyApp
import com.lanlevan.myweather.R
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.base.BaseFragment
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.bean.HourJiListM
import com.lanlevan.myweather.bean.HoursBean
import com.lanlevan.myweather.bean.TianQiChangedEvent
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.ui.CityWeatherActivity
import com.lanlevan.myweather.ui.GongJuActivity
import com.lanlevan.myweather.yuyin.YuYinBoBaoActivity
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_shouye_child.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ShouYeChildFragment : BaseFragment() {
    /**
     * Page index sent with TianQiChangedEvent, so receivers can tell which page's sky condition
     * changed; set only by bind.
     */
    internal var position: Int = 0
    /**
     * Filled in place by get24HoursDate and shown by My24HoursAdapter, which holds this same list
     * object. Assigning a new list here would leave the adapter showing the old one.
     */
    internal val m24HoursDateList = ArrayList<HoursBean>()
    /**
     * Shared by My7DayAdapter, MyQuXianAdapter and setData. getWeatherData clears it and adds
     * seven DayBean entries, and index 0 is the first forecast day.
     */
    internal val m7DayDateList = ArrayList<DayBean>()
    /**
     * Raw sky condition from the last realtime response whose status was "ok", passed to
     * YuYinBoBaoActivity; it stays empty until such a response arrives.
     */
    internal var skycon: String = ""

    /**
     * Location of this page, set only through bind. lng and lat are joined as "lng,lat" in both
     * request URLs and are passed on to CityWeatherActivity.
     */
    private var city: String = ""
    private var lng: String = ""
    private var lat: String = ""

    /**
     * Must be called before the view is set up. initData uses lng, lat and city for both requests,
     * and when ads are on it uses the lateinit loaders created here. It returns this so it can be
     * chained after construction. The values are kept in the arguments, so a page the system
     * recreates binds again from them in initData.
     */
    fun bind(position: Int, lng: String, lat: String, city: String): ShouYeChildFragment {
        arguments = Bundle().apply { putInt("position", position); putString("lng", lng); putString("lat", lat); putString("city", city) }
        this.lng = lng
        this.lat = lat
        this.city = city
        this.position = position
        // initData uses the initialization of mTTAdNative as its sign that bind has already run on
        // this instance.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(MyApp.context)
        mTTAdNative2 = TTAdSdk.getAdManager().createAdNative(MyApp.context)
        // The banner loads through the same TTAdNative instance as the first express ad, so only
        // two loaders exist.
        mTTAdNativeBanner = mTTAdNative
        return this
    }

    /**
     * Supplies the layout resource that holds every view referenced through the synthetic imports.
     */
    override fun initView(): Int {
        return R.layout.fragment_shouye_child
    }

    override fun initData() {
        // Covers an instance that was created without a call to bind. The four values come back
        // from arguments, and the !! calls throw if a string is missing.
        if (!::mTTAdNative.isInitialized) requireArguments().run { bind(getInt("position"), getString("lng")!!, getString("lat")!!, getString("city")!!) }
        // ivYouXi opens the novel page. onResume shows or hides it using the same hindGuangGao
        // flag that gates the ads.
        clickDelay(ivYouXi) {
            NovelSDK.openNovelPage(requireContext())
        }
        // The chart draws only the two temperature lines. Axes, description and legend are hidden
        // and touch is off, so what setData draws cannot be interacted with.
        lineChart.xAxis.isEnabled = false
        lineChart.axisLeft.isEnabled = false
        lineChart.axisRight.isEnabled = false
        lineChart.description.isEnabled = false
        lineChart.setTouchEnabled(false)
        lineChart.legend.isEnabled = false
        // Each adapter gets the fragment's own list, so clearing and refilling that list and
        // calling notifyDataSetChanged is enough to refresh it.
        recyclerView7Day.adapter = My7DayAdapter(m7DayDateList)
        recyclerView7Day.layoutManager = LinearLayoutManager(context)

        // Shows the same seven DayBean entries as My7DayAdapter, but scrolls horizontally.
        recyclerViewQuXian.adapter = MyQuXianAdapter(m7DayDateList)
        recyclerViewQuXian.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }


        recyclerView24.adapter = My24HoursAdapter(m24HoursDateList)
        recyclerView24.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        // tvLieBiao and tvQuShi form a two-way toggle. Each shows its own view, hides the other,
        // takes the selected background and dark text, and gives the other tab no background and
        // white text.
        clickDelay(tvLieBiao) {
            recyclerView7Day.visibility = View.VISIBLE
            llQuShi.visibility = View.GONE
            tvLieBiao.setBackgroundResource(R.drawable.share_solid80white_round5)
            tvLieBiao.setTextColor(resources.getColor(R.color.color_333))
            tvQuShi.background = null
            tvQuShi.setTextColor(resources.getColor(R.color.color_white))
        }

        clickDelay(tvQuShi) {
            recyclerView7Day.visibility = View.GONE
            llQuShi.visibility = View.VISIBLE
            tvQuShi.setBackgroundResource(R.drawable.share_solid80white_round5)
            tvQuShi.setTextColor(resources.getColor(R.color.color_333))
            tvLieBiao.background = null
            tvLieBiao.setTextColor(resources.getColor(R.color.color_white))
        }
        // Opens CityWeatherActivity for this page's location with the same extras as a column tap
        // in MyQuXianAdapter.
        clickDelay(tvrecyclerView7Day) {
            startActivity(
                Intent(context, CityWeatherActivity::class.java)
                    .putExtra("city", city)
                    .putExtra("lng", lng)
                    .putExtra("lat", lat)
            )
        }
        // Pull to refresh runs both requests again. Only getWeatherData's callbacks call
        // finishRefresh, so the indicator stops when the daily request ends, whatever the hourly
        // request is doing.
        smartRefreshLayout.setOnRefreshListener {
            getWeatherData()
            get24HoursDate()
        }
        // Load-more is switched off, so the layout only responds to pull to refresh.
        smartRefreshLayout.setEnableLoadmore(false)

        // Extras are read from the views at the moment of the tap. Before the first successful
        // response they carry the layout's initial text and an empty skycon.
        clickDelay(ivBoBao) {
            startActivity(
                Intent(
                    requireContext(),
                    YuYinBoBaoActivity::class.java
                )
                    .putExtra("skycon", skycon)
                    .putExtra("city", city)
                    .putExtra("tvWenDu", tvWenDu.text.toString())
                    .putExtra("tvTianQi", tvTianQi.text.toString())
                    .putExtra("tvWenDuQuJian", tvWenDuQuJian.text.toString())
                    .putExtra("tvKongQiZhiLiang", tvKongQiZhiLiang.text.toString())
            )
        }

        // tvXiaoGongJv opens GongJuActivity without extras.
        clickDelay(tvXiaoGongJv) {
            startActivity(
                Intent(
                    requireContext(),
                    GongJuActivity::class.java
                )
            )
        }

        // The first load runs after the views and adapters are set up, because both callbacks
        // write straight into those views and adapters.
        getWeatherData()
        get24HoursDate()

        // Ads load only when Constans.hindGuangGao is exactly "0"; any other value leaves all
        // three ad containers untouched.
        if (Constans.hindGuangGao == "0") {
            loadExpressAd()
            loadExpressAd2()
            loadExpressAdBanner()
        }
    }

    /**
     * Loader for the first express ad, created in bind. mTTAd holds the loaded ad so onDestroy can
     * destroy it.
     */
    private lateinit var mTTAdNative: TTAdNative
    private var mTTAd: TTNativeExpressAd? = null
    /**
     * Requests one preloaded express ad, keeps the first element of the result in mTTAd and binds
     * it. onError is empty, so a failed load leaves mExpressContainer as the layout has it.
     */
    private fun loadExpressAd() {
        val adSlot = AdSlot.Builder().setCodeId("YOUR_EXPRESS_AD_CODE_ID").setSupportDeepLink(true).setAdCount(1)
            .setExpressViewAcceptedSize(700F, 0F).setAdLoadType(TTAdLoadType.PRELOAD).build()
        mTTAdNative.loadNativeExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(p0: Int, p1: String?) {

                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // A null list means there is nothing to show, so the listener returns without
                    // touching mTTAd.
                    if (ads == null) {
                        return
                    }
                    mTTAd = ads[0]
                    bindAdListener(mTTAd!!)
                }
            }
        )
    }

    /**
     * Attaches the render listener, the dislike listener and, for download ads, the download
     * listener, then starts rendering. The listeners go on before render() so that onRenderSuccess
     * can place the view.
     */
    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {

            }

            override fun onAdShow(view: View, type: Int) {

            }

            override fun onRenderFail(view: View, msg: String, code: Int) {

            }

            // Replaces whatever the container held with the rendered ad view, so a second render
            // does not stack views.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                mExpressContainer.removeAllViews()
                mExpressContainer.addView(view)
            }
        })
        ad.setDislikeCallback(requireActivity(), object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {

            }

            // Choosing a dislike reason clears the container and so removes the ad from the page;
            // mTTAd itself is kept until onDestroy.
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                mExpressContainer.removeAllViews()
            }

            override fun onCancel() {

            }
        })
        // Rendering starts only after both listeners are attached; the result arrives in
        // onRenderSuccess or onRenderFail above.
        mTTAd!!.render()
        // Only ads with the download interaction type get a download listener; every other type
        // returns here after rendering has started.
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onInstalled(fileName: String, appName: String) {

            }

            override fun onIdle() {

            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }
        })
    }

    /**
     * Second express ad. It uses the same slot settings as the first, but loads through its own
     * loader, is kept in mTTAd2 and renders into mExpressContainer2.
     */
    private lateinit var mTTAdNative2: TTAdNative
    private var mTTAd2: TTNativeExpressAd? = null
    private fun loadExpressAd2() {
        val adSlot = AdSlot.Builder().setCodeId("YOUR_EXPRESS_AD_CODE_ID").setSupportDeepLink(true).setAdCount(1)
            .setExpressViewAcceptedSize(700F, 0F).setAdLoadType(TTAdLoadType.PRELOAD).build()
        mTTAdNative2.loadNativeExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(p0: Int, p1: String?) {

                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (ads == null) {
                        return
                    }
                    mTTAd2 = ads[0]
                    bindAdListener2(mTTAd2!!)
                }
            }
        )
    }

    /**
     * Same wiring and order as bindAdListener, with mExpressContainer2 as the container that is
     * filled and cleared.
     */
    private fun bindAdListener2(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {

            }

            override fun onAdShow(view: View, type: Int) {

            }

            override fun onRenderFail(view: View, msg: String, code: Int) {

            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                mExpressContainer2.removeAllViews()
                mExpressContainer2.addView(view)
            }
        })
        ad.setDislikeCallback(requireActivity(), object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {

            }

            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                mExpressContainer2.removeAllViews()
            }

            override fun onCancel() {

            }
        })
        mTTAd2!!.render()
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onInstalled(fileName: String, appName: String) {

            }

            override fun onIdle() {

            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }
        })
    }

    /**
     * Banner loader; bind assigns it the same instance as mTTAdNative.
     */
    private lateinit var mTTAdNativeBanner: TTAdNative
    private var mTTAdBanner: TTNativeExpressAd? = null
    /**
     * Asks for up to three ads through loadBannerExpressAd. Only the first is kept in mTTAdBanner,
     * given its slide interval and rendered.
     */
    private fun loadExpressAdBanner() {
        val adSlot = AdSlot.Builder().setCodeId("YOUR_BANNER_AD_CODE_ID").setSupportDeepLink(true).setAdCount(3)
            .setExpressViewAcceptedSize(700F, 0F).setAdLoadType(TTAdLoadType.PRELOAD).build()
        mTTAdNativeBanner.loadBannerExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(p0: Int, p1: String?) {

                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (ads == null) {
                        return
                    }
                    mTTAdBanner = ads[0]
                    // 轮播间隔，单位毫秒
                    mTTAdBanner!!.setSlideIntervalTime(30 * 1000)
                    // The slide interval is set before binding, so it is already in place when
                    // bindAdListenerBanner calls render().
                    bindAdListenerBanner(mTTAdBanner!!)
                }
            }
        )
    }

    /**
     * Same wiring and order as bindAdListener, with mExpressContainerBanner as the container that
     * is filled and cleared.
     */
    private fun bindAdListenerBanner(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {

            }

            override fun onAdShow(view: View, type: Int) {

            }

            override fun onRenderFail(view: View, msg: String, code: Int) {

            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                mExpressContainerBanner.removeAllViews()
                mExpressContainerBanner.addView(view)
            }
        })
        ad.setDislikeCallback(requireActivity(), object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {

            }

            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                mExpressContainerBanner.removeAllViews()
            }

            override fun onCancel() {

            }
        })
        mTTAdBanner!!.render()
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onInstalled(fileName: String, appName: String) {

            }

            override fun onIdle() {

            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }
        })
    }

    /**
     * Fetches 24 hourly steps and refills m24HoursDateList. Because the observer runs on the main
     * thread, onNext can touch recyclerView24 directly. The subscription is added to
     * mCompositeSubscription.
     */
    private fun get24HoursDate() {
        // Longitude comes before latitude: lng 116.4 and lat 39.9 give BASE_URL_OF_WEATHER
        // followed by "116.4,39.9/hourly.json?hourlysteps=24".
        val url =
            "${BaseUrl.BASE_URL_OF_WEATHER}$lng,$lat/hourly.json?hourlysteps=24"
        mCompositeSubscription!!.add(retrofitService!!.getDataByUrl(url).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                // The error is only printed; the hourly list and the refresh indicator keep their
                // state.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onNext(data: ResponseBody) {
                    // An OkHttp ResponseBody can be read only once, so the text is kept in result
                    // and reused for both the parsing check and the Gson parse.
                    val result = data.string()
                    CommonTools.parsingReturnWeatherData(
                        result,
                        object : CommonTools.OnParsingReturnListener {
                            override fun onParsingSuccess() {
                                result?.let {
                                    // The !! throws if the parsed JSON has no result object.
                                    val weatherBean =
                                        Gson().fromJson(it, HourJiListM::class.java).result!!
                                    // The list is cleared before the status checks. A response
                                    // with no hourly data, or with a status other than "ok",
                                    // leaves the hourly row empty after the notify below.
                                    m24HoursDateList.clear()
                                    val hourly = weatherBean.hourly
                                    if (hourly != null) {
                                        if (hourly.status == "ok") {
                                            // Needs at least 24 entries in both temperature and
                                            // skycon, matching hourlysteps=24; fewer would throw
                                            // IndexOutOfBoundsException. Index i points to the
                                            // same hour in both arrays.
                                            for (i in 0..23) {
                                                val bean = HoursBean("", "", "")
                                                bean.time = hourly.temperature[i].datetime.toString()
                                                bean.wenDu =
                                                    hourly.temperature[i].value.toString()
                                                // Drops a trailing ".0": 21.0 becomes "21", while
                                                // 21.5 stays "21.5".
                                                if (bean.wenDu.endsWith(".0"))
                                                    bean.wenDu = bean.wenDu.replace(".0", "")
                                                bean.tianqi =
                                                    hourly.skycon[i].value.toString()
                                                m24HoursDateList.add(bean)
                                            }
                                        }
                                    }
                                    // Runs even when nothing was added, so an emptied list also
                                    // shows on screen.
                                    recyclerView24.adapter?.notifyDataSetChanged()
                                }
                            }
                        })
                }

                override fun onCompleted() {


                }
            }))
    }

    /**
     * Fetches realtime and 7-day data and spreads it over the header views, Constans, the shared
     * daily list and the chart. It is the only method that ends pull-to-refresh and the only one
     * that posts TianQiChangedEvent.
     */
    private fun getWeatherData() {
        val url =
            "${BaseUrl.BASE_URL_OF_WEATHER}$lng,$lat/weather.json?dailysteps=7"
        mCompositeSubscription!!.add(retrofitService!!.getDataByUrl(url).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                // On a network error the refresh indicator stops, and every view keeps its
                // previous values.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    smartRefreshLayout.finishRefresh()
                }

                override fun onNext(data: ResponseBody) {
                    val result = data.string()
                    CommonTools.parsingReturnWeatherData(
                        result,
                        object : CommonTools.OnParsingReturnListener {
                            override fun onParsingSuccess() {
                                // The refresh is finished first, so the indicator stops even if
                                // filling the views later throws.
                                smartRefreshLayout.finishRefresh()
                                result?.let {
                                    val weatherBean = Gson().fromJson(it, WeatherM::class.java).result!!
                                    tvRemark.text = weatherBean.forecast_keypoint.toString()
                                    val realtime = weatherBean.realtime
                                    // Realtime fields apply only when realtime exists and its
                                    // status is "ok". Otherwise the header views, skycon and the
                                    // Constans values from the last such response stay as they
                                    // were.
                                    if (realtime?.status == "ok") {
                                        realtime?.let {
                                            // Uses the same ".0" trimming as the hourly list and
                                            // adds a degree sign: 25.0 gives "25°", 25.3 gives
                                            // "25.3°". The text is stored in Constans.wendu and
                                            // also shown in tvWenDu below.
                                            Constans.wendu = (if (realtime.temperature.toString().endsWith(".0")) realtime.temperature.toString().replace(
                                                ".0",
                                                ""
                                            ) else realtime.temperature) + "°"
                                            Constans.kongqiZhiLiang = realtime.air_quality?.description?.chn.toString()
                                            // Constans.tianqi and the skycon field both hold the
                                            // raw condition code, not a display text.
                                            Constans.tianqi = realtime.skycon.toString()
                                            skycon = realtime.skycon.toString()
                                            // The event carries the raw sky condition together
                                            // with position, so receivers can tell which page it
                                            // came from.
                                            EventBus.getDefault()
                                                .post(TianQiChangedEvent(realtime.skycon.toString(), position))
                                            tvWenDu.text =
                                                (if (realtime.temperature.toString().endsWith(
                                                        ".0"
                                                    )
                                                ) realtime.temperature.toString()
                                                    .replace(
                                                        ".0",
                                                        ""
                                                    ) else realtime.temperature) + "°"
                                            // Text and colour change only when a description
                                            // exists. "优" gets the first colour, "良" the second,
                                            // and any other description the third.
                                            realtime.air_quality?.description?.chn?.let { description ->
                                                tvKongQiZhiLiang.text = description
                                                if (description == "优") {
                                                    tvKongQiZhiLiang.setTextColor(resources.getColor(R.color.color_1BBC5F))
                                                } else if (description == "良") {
                                                    tvKongQiZhiLiang.setTextColor(resources.getColor(R.color.color_F49749))
                                                } else {
                                                    tvKongQiZhiLiang.setTextColor(resources.getColor(R.color.color_EA4F4F))
                                                }
                                            }
                                            // Only CLEAR_DAY and CLEAR_NIGHT select the first
                                            // text; every other condition, including null, selects
                                            // the second.
                                            tvLiangSai.text =
                                                if (realtime.skycon == "CLEAR_DAY" || realtime.skycon == "CLEAR_NIGHT") "适合晾晒" else "不适合晾晒"
                                            // This is a substring test: any code containing RAIN,
                                            // such as LIGHT_RAIN, selects the first text, while a
                                            // null skycon selects the second.
                                            tvDaiSan.text =
                                                if ((realtime.skycon ?: "").contains("RAIN")) "需要带伞" else "无需带伞"
                                        }
                                    }
                                    val daily = weatherBean.daily
                                    // Daily fields apply only when daily exists and its status is
                                    // "ok"; otherwise the lists, the chart and the range text stay
                                    // as they were.
                                    if (daily?.status == "ok") {
                                        daily?.let {
                                            // Takes entry 0 as given, without the ".0" trimming.
                                            // For example, min 12 and max 20 give "12~20°C" in
                                            // Constans and "12°C ~ 20°C" in tvWenDuQuJian.
                                            Constans.qujian =
                                                daily.temperature.get(0).min + "~" + daily.temperature.get(
                                                    0
                                                ).max + "°C"
                                            tvWenDuQuJian.text =
                                                (daily.temperature.get(0).min + "°C ~ " + daily.temperature.get(
                                                    0
                                                ).max + "°C")
                                            // Only the first entry of each life-index list is
                                            // shown; when a list is missing, its text is left
                                            // unchanged.
                                            daily.life_index?.carWashing?.let { carWashing ->
                                                tvXiChe.text = carWashing[0].desc.toString()
                                            }
                                            daily.life_index?.dressing?.let { dressing ->
                                                tvChuanYi.text = dressing[0].desc.toString()
                                            }

                                            // Cleared and refilled in place because both daily
                                            // adapters and setData read this same list.
                                            m7DayDateList.clear()
                                            // Needs seven entries in temperature, skycon_08h_20h
                                            // and skycon_20h_32h, matching dailysteps=7; all three
                                            // arrays are read at the same index i.
                                            for (i in 0..6) {
                                                // The part before "T" is parsed as yyyy-MM-dd in the
                                                // device time zone. The entry that falls on today
                                                // sets tvTianQi, and if none does, tvTianQi keeps
                                                // its old text.
                                                if (TimeUtils.isToday(
                                                        TimeUtils.string2Millis(
                                                            daily.temperature[i].date.toString().split(
                                                                "T"
                                                            )
                                                                .get(0),
                                                            SimpleDateFormat("yyyy-MM-dd"),
                                                        )
                                                    )
                                                ) {
                                                    var tianqi = CommonTools.getTianQiStatus(
                                                        daily.skycon_08h_20h[i].value.toString()
                                                    )
                                                    val tianqiTwo = CommonTools.getTianQiStatus(
                                                        daily.skycon_20h_32h[i].value.toString()
                                                    )
                                                    // Statuses from skycon_08h_20h and skycon_20h_32h
                                                    // are joined with "转" only when they differ; when
                                                    // they are equal, one is shown.
                                                    if (tianqi != tianqiTwo) {
                                                        tianqi += "转" + tianqiTwo
                                                    }
                                                    tvTianQi.text = tianqi
                                                }
                                                val bean = DayBean("", "", "", "", "")
                                                bean.time = daily.temperature[i].date.toString()
                                                bean.wenDuMin =
                                                    daily.temperature[i].min.toString()
                                                bean.wenDuMax =
                                                    daily.temperature[i].max.toString()
                                                // Same ".0" trimming, e.g. "8.0" becomes "8".
                                                // setData later parses these strings back with
                                                // toFloat, so they must stay numeric.
                                                if (bean.wenDuMin.endsWith(".0"))
                                                    bean.wenDuMin = bean.wenDuMin.replace(".0", "")
                                                if (bean.wenDuMax.endsWith(".0"))
                                                    bean.wenDuMax = bean.wenDuMax.replace(".0", "")
                                                // Raw condition codes are stored; the adapters turn
                                                // them into text and icons through CommonTools when
                                                // binding each row.
                                                bean.tianqi =
                                                    daily.skycon_08h_20h[i].value.toString()
                                                bean.tianqiTwo =
                                                    daily.skycon_20h_32h[i].value.toString()
                                                m7DayDateList.add(bean)
                                            }
                                            // The full list goes into Constans as JSON, and its
                                            // first three entries go into my3DaysWeather as a
                                            // separate JSON list.
                                            Constans.my7DaysWeather = Gson().toJson(m7DayDateList)
                                            val m3DayDateList = ArrayList<DayBean>()
                                            for ((i, item) in m7DayDateList.withIndex())
                                                if (i < 3)
                                                    m3DayDateList.add(item)
                                            Constans.my3DaysWeather = Gson().toJson(m3DayDateList)
                                            // Both daily adapters and the chart are refreshed only
                                            // after all seven entries have been added.
                                            recyclerView7Day.adapter?.notifyDataSetChanged()
                                            recyclerViewQuXian.adapter?.notifyDataSetChanged()
                                            setData(m7DayDateList)
                                        }
                                    }
                                    // 显示“刷新成功”提示，3 秒后隐藏
                                    Thread {
                                        activity?.runOnUiThread { tvRefreshSuccess?.visibility = View.VISIBLE }
                                        // Only this background thread sleeps for the 3 seconds.
                                        // Both visibility changes are posted to the UI thread and
                                        // are skipped if the fragment has no activity or no view at
                                        // that point.
                                        Thread.sleep(3000)
                                        activity?.runOnUiThread { tvRefreshSuccess?.visibility = View.GONE }
                                    }.start()
                                }
                            }
                        })
                }

                override fun onCompleted() {
                }
            }))
    }

    /**
     * Plots daily maxima and minima as two smoothed lines, with x set to the list index. The first
     * call creates the LineData; later calls take data set 0 as max and 1 as min and swap their
     * values, so the order in LineData(setMax, setMin) must stay. Every wenDuMin and wenDuMax must
     * parse with toFloat.
     */
    fun setData(m7DayDateList: ArrayList<DayBean>) {
        val wenDuMinList = ArrayList<Entry>()
        val wenDuMaxList = ArrayList<Entry>()
        // Both bounds start at 0, so the axis range always includes 0. Maxima 18..25 with minima
        // 9..14 give an axis from 0 to 25, while minima down to -3 give a minimum of -3.
        var maxWenDu = 0f
        var minWenDu = 0f
        for ((index, bean) in m7DayDateList.withIndex()) {
            val wenDuMax = bean.wenDuMax.toFloat()
            if (maxWenDu <= wenDuMax)
                maxWenDu = wenDuMax
            val wenDuMin = bean.wenDuMin.toFloat()
            if (minWenDu >= wenDuMin)
                minWenDu = wenDuMin
            wenDuMaxList.add(Entry(index.toFloat(), wenDuMax))
            wenDuMinList.add(Entry(index.toFloat(), wenDuMin))
        }

        lineChart.axisLeft.axisMinimum = minWenDu
        lineChart.axisLeft.axisMaximum = maxWenDu

        // Reuse path: the chart already holds the two data sets from an earlier call, so only
        // their entries are replaced before the notify and redraw.
        if (lineChart.data != null && (lineChart.data as LineData).dataSetCount > 0) {
            val setMax = (lineChart.data as LineData).getDataSetByIndex(0) as LineDataSet
            val setMin = (lineChart.data as LineData).getDataSetByIndex(1) as LineDataSet
            setMax.values = wenDuMaxList
            setMin.values = wenDuMinList
            (lineChart.data as LineData).notifyDataChanged()
            lineChart.notifyDataSetChanged()
            lineChart.invalidate()
        } else {
            // Labels are empty because the legend is hidden in initData. Only this set states the
            // LEFT axis explicitly.
            val setMax = LineDataSet(wenDuMaxList, "")
            setMax.axisDependency = YAxis.AxisDependency.LEFT
            setMax.color = resources.getColor(R.color.color_D6AD00)
            setMax.setCircleColor(resources.getColor(R.color.color_D6AD00))
            setMax.lineWidth = 2f
            setMax.circleRadius = 3f
            setMax.fillAlpha = 255
            setMax.fillColor = resources.getColor(R.color.color_D6AD00)
            setMax.highLightColor = resources.getColor(R.color.color_touming)
            setMax.setDrawCircleHole(false)
            // With setDrawCircles(false) on both sets, the circle colour, radius and hole settings
            // have no visible effect.
            setMax.setDrawCircles(false)

            val setMin = LineDataSet(wenDuMinList, "")
            setMin.color = resources.getColor(R.color.color_4992F3)
            setMin.setCircleColor(resources.getColor(R.color.color_4992F3))
            setMin.lineWidth = 2f
            setMin.circleRadius = 3f
            setMin.fillColor = resources.getColor(R.color.color_4992F3)
            setMin.fillAlpha = 255
            setMin.setDrawCircleHole(false)
            setMin.setDrawCircles(false)
            setMin.highLightColor = resources.getColor(R.color.color_touming)
            // HORIZONTAL_BEZIER draws smooth curves through the daily points rather than straight
            // segments.
            setMax.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            setMin.mode = LineDataSet.Mode.HORIZONTAL_BEZIER

            val data = LineData(setMax, setMin)
            // Value labels for both lines use dark text at size 15.
            data.setValueTextColor(resources.getColor(R.color.color_333))
            data.setValueTextSize(15f)
            lineChart.data = data
            lineChart.setAutoScaleMinMaxEnabled(true)
            lineChart.invalidate()
        }
    }

    /**
     * Visibility is worked out again on every resume, so a change to Constans.hindGuangGao shows
     * up when the page comes back.
     */
    override fun onResume() {
        super.onResume()
        ivYouXi.visibility = if (Constans.hindGuangGao == "0") View.VISIBLE else View.GONE
    }

    /**
     * Each ad that loaded is destroyed, and the ?. calls skip any ad that never loaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTTAd?.destroy()
        mTTAd2?.destroy()
        mTTAdBanner?.destroy()
    }

    /**
     * Binds one hour. tvTime shows the datetime text between "T" and "+", e.g. "…T14:00+08:00"
     * gives "14:00", so datetime must contain "T".
     */
    inner class My24HoursAdapter(data: MutableList<HoursBean>) :
        BaseQuickAdapter<HoursBean, BaseViewHolder>(R.layout.item_hour, data) {
        override fun convert(helper: BaseViewHolder, item: HoursBean) {
            helper.setText(R.id.tvTime, item.time.split("T").get(1).split("+").get(0))
                .setText(R.id.tvWenDu, item.wenDu + "°")
                .setImageResource(R.id.ivPic, CommonTools.getTianQiImage(item.tianqi))
        }
    }

    /**
     * Binds one day row: a weekday label, the MM-dd date, the combined condition text, the min~max
     * range and the skycon_08h_20h icon.
     */
    inner class My7DayAdapter(data: MutableList<DayBean>) :
        BaseQuickAdapter<DayBean, BaseViewHolder>(R.layout.item_day, data) {
        override fun convert(helper: BaseViewHolder, item: DayBean) {
            val time = TimeUtils.string2Millis(
                item.time.split("T").get(0),
                SimpleDateFormat("yyyy-MM-dd"),
            )
            // Starts with the weekday from getChineseWeek. A date before today's local midnight
            // becomes "昨天", and today becomes "今天"; the today check runs last.
            var week = TimeUtils.getChineseWeek(time)
            if (time < TimeUtils.string2Millis(
                    TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd")),
                    SimpleDateFormat("yyyy-MM-dd")
                )
            ) {
                week = "昨天"
            }
            if (TimeUtils.isToday(time)) {
                week = "今天"
            }
            val data = TimeUtils.millis2String(time, SimpleDateFormat("MM-dd"))
            val tianqi = CommonTools.getTianQiStatus(item.tianqi)
            val tianqiTwo = CommonTools.getTianQiStatus(item.tianqiTwo)
            // Same join as tvTianQi in getWeatherData: equal statuses appear once, different ones
            // are joined with "转".
            var show = tianqi
            if (tianqi != tianqiTwo) {
                show += "转" + tianqiTwo
            }
            // For example, wenDuMin "8" and wenDuMax "15" show as "8~15°".
            helper.setText(R.id.tvTime, week)
                .setText(R.id.tvData, data)
                .setText(R.id.tvTianQi, show)
                .setText(R.id.tvWenDu, item.wenDuMin + "~" + item.wenDuMax + "°")
                .setImageResource(R.id.ivPic, CommonTools.getTianQiImage(item.tianqi))
        }
    }

    /**
     * One column of the horizontal row. It uses the same date and label rules as My7DayAdapter,
     * but shows both statuses and both icons separately, and a tap on llAll opens
     * CityWeatherActivity.
     */
    inner class MyQuXianAdapter(data: MutableList<DayBean>) :
        BaseQuickAdapter<DayBean, BaseViewHolder>(R.layout.item_quxian, data) {
        override fun convert(helper: BaseViewHolder, item: DayBean) {
            val time = TimeUtils.string2Millis(
                item.time.split("T").get(0),
                SimpleDateFormat("yyyy-MM-dd"),
            )
            // Label rules are the same as in My7DayAdapter but are computed again here,
            // independently.
            var week = TimeUtils.getChineseWeek(time)
            if (time < TimeUtils.string2Millis(
                    TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd")),
                    SimpleDateFormat("yyyy-MM-dd")
                )
            ) {
                week = "昨天"
            }
            if (TimeUtils.isToday(time)) {
                week = "今天"
            }
            val data = TimeUtils.millis2String(time, SimpleDateFormat("MM-dd"))
            val tianqi = CommonTools.getTianQiStatus(item.tianqi)
            val tianqiTwo = CommonTools.getTianQiStatus(item.tianqiTwo)
            helper.setText(R.id.tvTime, week)
                .setText(R.id.tvData, data)
                .setText(R.id.tvTianQi, tianqi)
                .setText(R.id.tvTianQiTwo, tianqiTwo)
                .setImageResource(R.id.ivPic, CommonTools.getTianQiImage(item.tianqi))
                .setImageResource(R.id.ivPicTwo, CommonTools.getTianQiImage(item.tianqiTwo))
                .setOnClickListener(R.id.llAll, {
                    // city, lng and lat are the fragment's fields, so every column opens the same
                    // location whichever day is tapped.
                    startActivity(
                        Intent(this@ShouYeChildFragment.context, CityWeatherActivity::class.java)
                            .putExtra("city", city)
                            .putExtra("lng", lng)
                            .putExtra("lat", lat)
                    )
                })
        }
    }
}
