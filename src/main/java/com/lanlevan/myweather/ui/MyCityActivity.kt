/*
 * Shows the user's saved cities in a swipeable list with each city's temperature range and air
 * quality, and lets the user delete a city, add one, or pick one and close the screen. On
 * creation, the list is filled from CommonTools storage and a weather request is fired for every
 * entry. Each answer is written back into the matching list item and into storage. A city returned
 * from SelectCityActivity goes through the same request and is appended once its weather arrives.
 * When the screen is destroyed, an EventBus event reports whether anything changed and which row
 * was tapped.
 */
package com.lanlevan.myweather.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.R
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.bean.CityChangeEvent
import com.lanlevan.myweather.bean.MyCityM
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.tools.CommonTools
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_my_city.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * myCityList is the single list shared by the adapter, the swipe handlers and the weather
 * callbacks, so every change to it is followed by an adapter notify.
 */
class MyCityActivity : BaseActivity() {
    private var mTTAd: TTNativeExpressAd? = null
    /**
     * Built while the activity is being constructed, before onCreate, with this activity as the
     * context.
     */
    private val mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(this)
    /**
     * Stays -1 unless a row is tapped; it is sent as it stands in the CityChangeEvent from
     * onDestroy.
     */
    private var position = -1
    /**
     * Set by deletes, additions and row taps, and reported to listeners when the screen closes.
     */
    var isChanged = false
    val myCityList = ArrayList<MyCityM>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_city)

        iv_back_title.clickDelay {
            finish()
        }
        tv_title_title.text = "城市管理"

        // Fills the list with the stored cities before the adapter is attached, so the first
        // layout already shows them.
        myCityList.addAll(CommonTools.getMyCityList())

        recyclerView.setSwipeMenuCreator({ leftMenu, rightMenu, viewType ->
            // 1. MATCH_PARENT 自适应高度，建议不宜设置
            // 2. 指定具体的高，比如80
            // 3. WRAP_CONTENT，自身高度，不推荐

            val deleteItem = SwipeMenuItem(this)
                .setBackgroundColor(resources.getColor(R.color.color_F54141))
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(130)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            // Each row gets one red delete item on its right side and no left menu.
            rightMenu.addMenuItem(deleteItem)// 添加右侧的，如果不添加，则右侧不会出现菜单

        })

        // A delete removes the city from storage and from the list at the swiped row's adapter
        // position, then redraws the whole list.
        recyclerView.setSwipeMenuItemClickListener { closeable ->
            closeable.closeMenu()

            val mData = myCityList.get(closeable.adapterPosition)
            CommonTools.deleteMyCityList(mData)
            myCityList.removeAt(closeable.adapterPosition)
            isChanged = true
            recyclerView.adapter?.notifyDataSetChanged()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = MyCityAdapter(myCityList)
        // Passing each index makes getWeatherData refresh that entry in place rather than append a
        // new one.
        myCityList.forEachIndexed { index, myCityM ->
            getWeatherData(myCityM.name, myCityM.lat, myCityM.lng, index)
        }
        tvAddCity.clickDelay {
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(Intent(this, SelectCityActivity::class.java), 0)
        }
        // The ad is loaded only when this flag equals the string "0".
        if (Constans.hindGuangGao == "0") {
            loadExpressAd()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no result intent, for example after a back press in the picker, nothing is added.
        data?:return
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // A missing extra becomes an empty string, so the city is still requested, just with
            // empty coordinates in the URL.
            val cityName = data.getStringExtra("cityName") ?: ""
            val lat = data.getStringExtra("lat") ?: ""
            val lng = data.getStringExtra("lng") ?: ""
            // Position -1 marks a new city, so a successful answer appends it to the list and to
            // storage.
            getWeatherData(cityName, lat, lng, -1)
        }
    }

    private fun loadExpressAd() {
        val adSlot = AdSlot.Builder()
            .setCodeId("947622557")
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(720f, 0f)//期望模板广告view的size,单位dp
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()
        // An ad that fails to load is ignored, and the container stays empty.
        mTTAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {

            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {

                // Only the first returned ad is kept and rendered, and the adSlot asks for just
                // one.
                if (ads?.isNotEmpty() == true) {

                    mTTAd = ads[0]
                    bindAdListener(mTTAd!!)
                }

            }
        })
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
            }

            override fun onAdShow(view: View, type: Int) {
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
            }


            // A successful render replaces whatever the container held with the ad view.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews()
                mExpressContainer.addView(view)
            }
        })
        //设置dislike弹窗
        ad.setDislikeCallback(this, object : TTAdDislike.DislikeInteractionCallback {
            override fun onCancel() {

            }

            // Picking any dislike reason hides the ad by emptying its container.
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                mExpressContainer.removeAllViews()
            }

            override fun onShow() {

            }
        })
        // Rendering triggers onRenderSuccess or onRenderFail on the listener bound above.
        mTTAd!!.render()
        // The download listener is attached only to ads whose interaction type is a download, and
        // all its callbacks do nothing.
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {

            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {

            }

            override fun onInstalled(fileName: String, appName: String) {

            }
        })
    }

    /**
     * A position of -1 means a newly picked city, which is appended once its weather arrives. Any
     * other value is the index of an existing myCityList entry to refresh in place; that entry is
     * looked up again when the answer arrives, as a swipe may have moved or removed it meanwhile.
     */
    private fun getWeatherData(cityName: String, lat: String, lng: String, position: Int) {
        // getOrNull turns -1, or any index outside the list, into null, which the callback treats
        // as a new city. Otherwise the MyCityM object itself is kept, not its index.
        val entry = myCityList.getOrNull(position)
        // Longitude comes before latitude, so lng "116.4" and lat "39.9" give
        // ".../116.4,39.9/weather.json?dailysteps=1".
        val url =
            "${BaseUrl.BASE_URL_OF_WEATHER}$lng,$lat/weather.json?dailysteps=1"
        mCompositeSubscription!!.add(
            retrofitService!!.getDataByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onNext(data: ResponseBody) {
                        // The body can be read only once, so the string is kept and used both by
                        // the CommonTools check and by Gson below.
                        val bodyStr = data.string()
                        CommonTools.parsingReturnWeatherData(
                            bodyStr,
                            object :
                                CommonTools.OnParsingReturnListener {
                                override fun onParsingSuccess() {
                                    // The entry is found again by identity. Example: the list is
                                    // [A, B, C] and the request for C went out with index 2. If A
                                    // is swiped away meanwhile, C is now at index 1 and that index
                                    // is used. If C itself was deleted, indexOfFirst gives -1,
                                    // takeIf makes it null, and the callback returns without
                                    // adding anything.
                                    val position = if (entry == null) -1 else myCityList.indexOfFirst { it === entry }.takeIf { it != -1 } ?: return
                                    //解析相应数据
                                    val result =
                                        Gson().fromJson(bodyStr, WeatherM::class.java).result!!
                                    // Built on every answer, but added to the list only for a new
                                    // city; for an existing entry the same values are written into
                                    // myCityList[position].
                                    val mMyCityM = MyCityM(cityName, lng, lat)
                                    if (result.realtime?.status == "ok") {
                                        result.realtime?.apply {
                                            if (position != -1) {
                                                myCityList[position].kongQiZhiLiang =
                                                    "空气质量: ${air_quality?.description?.chn}"
                                                myCityList[position].skycon = "$skycon"
                                            }
                                            mMyCityM.skycon = "$skycon"
                                            mMyCityM.kongQiZhiLiang = "空气质量: ${air_quality?.description?.chn}"
                                        }
                                    }

                                    if (result.daily?.status == "ok") {
                                        result.daily?.apply {
                                            if (position != -1) {
                                                // Only the first daily temperature is used,
                                                // formatted for example as "12.0°C ~ 20.0°C".
                                                myCityList[position].wenDuQuJian = temperature.get(0).let { "${it.min}°C ~ ${it.max}°C" }
                                            }
                                            mMyCityM.wenDuQuJian =
                                                temperature.get(0).let { "${it.min}°C ~ ${it.max}°C" }
                                        }
                                    }

                                    // A new city is appended, saved and the whole list redrawn. An
                                    // existing one is saved again with its new fields, and only
                                    // its row is redrawn.
                                    if (position == -1) {
                                        myCityList.add(mMyCityM)
                                        isChanged = true
                                        CommonTools.addMyCityList(mMyCityM)
                                        recyclerView.adapter?.notifyDataSetChanged()
                                    } else {
                                        val mData = myCityList.get(position)
                                        CommonTools.updataMyCityList(mData)
                                        recyclerView.adapter?.notifyItemChanged(position)
                                    }
                                }
                            })
                    }
                })
        )
    }

    /**
     * Takes myCityList itself, so changes to that list show up after a notify without a new
     * adapter.
     */
    inner class MyCityAdapter(data: List<MyCityM>) :
        BaseQuickAdapter<MyCityM, BaseViewHolder>(R.layout.item_my_city, data) {
        override fun convert(helper: BaseViewHolder, item: MyCityM) {
            helper.setText(R.id.tvName, item.name)
                .setText(R.id.tvReamrk, item.wenDuQuJian + "     " + item.kongQiZhiLiang)
                .setOnClickListener(R.id.llAll) {

                    // The returned intent carries no extras; the chosen row travels only through
                    // position in the onDestroy event.
                    setResult(Activity.RESULT_OK, Intent())
                    isChanged = true
                    // The row's layout position at tap time, which is what onDestroy posts.
                    position = helper.layoutPosition
                    // 尚无当前城市时，以所选城市作为当前城市
                    if (Constans.lat.isEmpty()) {
                        Constans.lng = item.lng
                        Constans.city = item.name
                        Constans.lat = item.lat
                    }
                    finish()
                }

        }
    }

    /**
     * The event is posted on every exit, including a plain back press, with position still -1
     * unless a row was tapped.
     */
    override fun onDestroy() {
        mTTAd?.destroy()
        EventBus.getDefault().post(CityChangeEvent(isChanged, position))
        super.onDestroy()
    }
}
