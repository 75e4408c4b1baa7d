/*
 * Hosts three tab fragments in one container and runs the app's startup sequence. onCreate wires
 * the three tab layouts to onClick, opens the first tab, then either fetches and shows XieYiDialog
 * (when xieYiShow is "0") or calls initPermission, checkPushSwitchStatus and login directly;
 * accepting the dialog sets xieYiShow to "1" and makes those same three calls. getLocation writes
 * each fix that has a city into Constans and tells ShouYeFragment and RiLiFragment to refresh.
 * EventBus subscriber methods handle AddCityEvent, FenXiangEvent and BackChangedEvent, and onClick
 * posts BackChangedEvent after updating Constans.index so that ivPic follows the selected tab.
 */
package com.lanlevan.myweather

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import cn.jpush.android.api.JPushInterface

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NotificationUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.UMShareAPI
import com.lanlevan.myweather.Constans.city
import com.lanlevan.myweather.Constans.hindGuangGao
import com.lanlevan.myweather.Constans.index
import com.lanlevan.myweather.Constans.userInfo
import com.lanlevan.myweather.Constans.xieYiShow
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.bean.AddCityEvent
import com.lanlevan.myweather.bean.BackChangedEvent
import com.lanlevan.myweather.bean.FenXiangEvent
import com.lanlevan.myweather.bean.LoginResultM
import com.lanlevan.myweather.bean.XieYiM
import com.lanlevan.myweather.fragment.GongJuFragment
import com.lanlevan.myweather.fragment.RiLiFragment
import com.lanlevan.myweather.fragment.ShouYeFragment
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.tools.CommonTools.Companion.parsingReturnData
import com.lanlevan.myweather.tools.CommonTools.Companion.shareAppUrl
import com.lanlevan.myweather.ui.FenXiangDialog
import com.lanlevan.myweather.ui.MyCityActivity
import com.lanlevan.myweather.ui.XieYiDialog

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_main.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The activity is its own click listener, so all three tab layouts share one handler, and each
 * tab's fragment is created once, on its first click.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each fragment field stays null until its tab is first clicked or until onCreate restores it
     * by tag; hideAllFragment and getLocation skip fields that are null.
     */
    private var shouYeFragment: ShouYeFragment? = null
    private var riLiFragment: RiLiFragment? = null
    private var gongJuFragment: GongJuFragment? = null
    /**
     * Holds the most recently loaded full-screen ad; onDestroy sets it back to null.
     */
    private var mTTAd: TTFullScreenVideoAd? = null
    /**
     * Created while the activity is being constructed, from the ad manager, with this activity as
     * the context.
     */
    private var mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
    /**
     * Only the client from the latest getLocation call is kept here, so onDestroy can stop that
     * one.
     */
    private var locationClient: LocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // After recreation the FragmentManager has already restored the fragments under the tags
        // onClick used, so reading them back here makes onClick show them rather than add
        // duplicates.
        if (savedInstanceState != null) {
            shouYeFragment =
                    supportFragmentManager.findFragmentByTag("ShouYeFragment") as ShouYeFragment?
            riLiFragment =
                    supportFragmentManager.findFragmentByTag("RiLiFragment") as RiLiFragment?
            gongJuFragment =
                    supportFragmentManager.findFragmentByTag("GongJuFragment") as GongJuFragment?
        }

        llShouYe.setOnClickListener(this)

        llRiLi.setOnClickListener(this)

        llGongJv.setOnClickListener(this)

        // performClick goes through onClick, which adds ShouYeFragment and sets index to "0"
        // before the startup branch runs.
        llShouYe.performClick()

        // With xieYiShow "0" only xieyi runs, and the next three calls wait for the dialog's
        // confirm click; any other value makes them run right away.
        if (xieYiShow == "0") {
            xieyi()
        } else {
            initPermission()
            checkPushSwitchStatus()
            login()
        }

    }

    /**
     * 登录并保存用户信息
     */
    fun login() {
        // The request body sends the DeviceUtils device id under phoneNo and the string "0" under
        // type.
        var map = hashMapOf<String, Any>()
        map.put("phoneNo", DeviceUtils.getUniqueDeviceId())
        map.put("type", "0")
        // The request runs on the io scheduler and the result comes back on the main thread, so
        // onNext can touch views and Constans; `!!` throws if BaseActivity has not set either
        // object.
        mCompositeSubscription!!.add(
                retrofitService!!.login(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<ResponseBody> {
                            // Errors are only printed, so userInfo keeps its earlier value and no
                            // push alias is set.
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }

                            override fun onNext(t: ResponseBody) {
                                // string() consumes the body, so the text is read once into s and
                                // reused for parsing and for Gson.
                                var s = t.string()
                                // parsingReturnData decides whether the response counts as a
                                // success; onParsingSuccess, and with it the userInfo update, runs
                                // only in that case.
                                parsingReturnData(s, object : CommonTools.OnParsingReturnListener {
                                    override fun onParsingSuccess() {
                                        var loginResultM = Gson().fromJson(s, LoginResultM::class.java)
                                        var data = loginResultM.data
                                        // userInfo stores only the data object, serialized again
                                        // to JSON, and not the whole response.
                                        userInfo = Gson().toJson(data)
                                        //极光推送设置alias
                                        var uniqueDeviceId = DeviceUtils.getUniqueDeviceId()
                                        // The second argument is an Int sequence; toInt() keeps
                                        // only the low 32 bits of the millisecond clock, so it can
                                        // be any Int, including a negative one.
                                        JPushInterface.setAlias(
                                                this@MainActivity, System.currentTimeMillis().toInt(), uniqueDeviceId
                                        )
                                    }
                                })

                            }

                            override fun onCompleted() {

                            }
                        })
        )
    }

    /**
     * Builds a slot that asks for one ad with load type PRELOAD, then requests a full-screen
     * video. getLocation's listener calls this when hindGuangGao is "0".
     */
    private fun loadExpressAd() {
        val adSlot = AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(
                        200f, 200f
                )
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build()

        mTTAdNative?.loadFullScreenVideoAd(
                adSlot, object : TTAdNative.FullScreenVideoAdListener {
            // Load errors are ignored, so in that case no ad appears and mTTAd is left unchanged.
            override fun onError(code: Int, message: String?) {
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                if (ad != null) {
                    // The ad is shown from the load callback itself; both cached callbacks are
                    // empty, so they never trigger showing.
                    mTTAd = ad
                    mTTAd!!.showFullScreenVideoAd(this@MainActivity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null)
                    bindAdListener(mTTAd!!)
                }
            }

            override fun onFullScreenVideoCached() {

            }

            override fun onFullScreenVideoCached(p0: TTFullScreenVideoAd?) {
            }

        })
    }

    /**
     * Attaches an interaction listener in which every callback is empty, so closing, skipping or
     * finishing the video triggers nothing in this activity.
     */
    private fun bindAdListener(ad: TTFullScreenVideoAd) {
        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdVideoBarClick() {

            }

            override fun onAdShow() {

            }

            override fun onAdClose() {

            }

            override fun onVideoComplete() {

            }

            override fun onSkippedVideo() {

            }
        })
    }

    /**
     * Does nothing when notifications are enabled; otherwise it shows MyBaseDialog, whose confirm
     * click opens the system notification settings for this package.
     */
    fun checkPushSwitchStatus() {
        val isEnabled = NotificationUtils.areNotificationsEnabled()
        if (!isEnabled) {
            MyBaseDialog(this)
                    .setOnDialogClickListener(object : MyBaseDialog.OnDialogClickListener {
                        override fun onClick() {
                            val intent = Intent()
                            try {
                                // This is the value of Settings.ACTION_APP_NOTIFICATION_SETTINGS;
                                // the extras after it pass the package name and uid under several
                                // keys.
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
                                intent.putExtra("app_package", packageName)
                                intent.putExtra("app_uid", applicationInfo.uid)
                                startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // If no activity handles the first action, startActivity throws
                                // and the same intent is redirected to the app details page,
                                // which is matched by its package: URI. Extras set earlier are
                                // still attached.
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                intent.putExtra("package", packageName)
                                intent.data = Uri.fromParts("package", packageName, null)
                                startActivity(intent)
                            }
                        }
                    })
                    .show()
        }
    }

    /**
     * Below API 23 (M) no runtime check is done and location starts directly. From M up, a missing
     * fine-location grant shows a dialog only when Constans.city is empty, and the method then
     * returns in both cases, so in that run neither the phone and storage request nor getLocation
     * happens.
     */
    fun initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val rxPermission = RxPermissions(this)
            val granted = rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            if (!granted) {
                // If Constans.city already holds a city from before, no dialog is shown and no new
                // fix is requested.
                if (city.isEmpty()) {
                    MyBaseDialog(this)
                            .setTitleText("开启定位权限")
                            .setMessageText("若您不进行授权，我们将无法提供精准定位下的天气服务")
                            .setOnDialogCancelListener(object : MyBaseDialog.OnCancleClickListener {
                                override fun onClick() {
                                    // Declining posts AddCityEvent, which onCityMessage turns into
                                    // opening MyCityActivity, so the user picks a city by hand.
                                    EventBus.getDefault().post(AddCityEvent())
                                }

                            })
                            .setOnDialogClickListener(object : MyBaseDialog.OnDialogClickListener {
                                override fun onClick() {
                                    // requestEachCombined emits one Permission for both location
                                    // permissions, and it is granted only when both are. Either
                                    // kind of denial, with or without a rationale, falls back to
                                    // AddCityEvent.
                                    RxPermissions(this@MainActivity)
                                            .requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                            .subscribe { permission ->
                                                if (permission.granted) {
                                                    getLocation()
                                                } else if (permission.shouldShowRequestPermissionRationale) {
                                                    EventBus.getDefault().post(AddCityEvent())
                                                } else {
                                                    EventBus.getDefault().post(AddCityEvent())
                                                }
                                            }
                                }
                            }).show()
                }
                return
            }

            // The request is made only when at least one of the two permissions is missing.
            if (!RxPermissions(this).isGranted(Manifest.permission.READ_PHONE_STATE)
                    || !RxPermissions(this).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                // The result does not gate anything: getLocation below runs as soon as the request
                // has been started.
                RxPermissions(this).requestEachCombined(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                        .subscribe(Consumer<Permission> { permission ->
                            if (!permission.granted) {
                                val shouldShowRequestPermissionRationale =
                                        permission.shouldShowRequestPermissionRationale
                            }
                        })
            }

            getLocation()

        } else {
            getLocation()
        }
    }

    private fun getLocation() {
        // Each call creates its own client. The client stops after a fix that carries a city, so
        // fixes without one are ignored and it keeps running until then or until onDestroy.
        val locationClient = LocationClient(this).also { this.locationClient = it }
        //实例化LocationClientOption对象
        val option = LocationClientOption()
        // Address data is needed because the listener acts only on fixes whose city is non-null.
        option.setIsNeedAddress(true)
        locationClient.locOption = option
        //注册监听函数
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // Fixes with a null location or city are skipped entirely: no ad, no Constans
                // update and no stop.
                location?.city?.let { city ->
                    if (hindGuangGao == "0") {
                        // Since the client stops after this same fix, each getLocation call
                        // triggers at most one ad load.
                        loadExpressAd()
                    }

                    // Constans is written before the fragments refresh, so updateCity reads the
                    // new city, lat and lng; latitude and longitude are stored as strings.
                    Constans.city = city
                    Constans.lat = location.latitude.toString()
                    Constans.lng = location.longitude.toString()
                    shouYeFragment?.updateCity()
                    riLiFragment?.updateCity()
                    locationClient.stop()
                }
            }

        })
        locationClient.start()
    }

    /**
     * Each click builds one transaction. The branch sets index, posts BackChangedEvent, sets the
     * status bar, hides every fragment, marks the tab as selected, and then adds or shows that
     * tab's fragment.
     */
    override fun onClick(view: View?) {
        if (fastClick()) return
        var fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // `!!` throws if the view is null.
        when (view!!.id) {
            R.id.llShouYe -> {
                index = "0"
                // Because the post comes from the main thread and the subscriber uses
                // ThreadMode.MAIN, onBackChangedMessage runs at once and sees the index that was
                // just set.
                EventBus.getDefault().post(BackChangedEvent())
                setStatusBar(resources.getColor(R.color.color_touming), true, false)
                // Hiding happens before a new fragment is created and stored, so the fragment
                // added below is never hidden in the same transaction.
                hideAllFragment(fragmentTransaction)
                setSelected(llShouYe)
                if (shouYeFragment == null) {
                    shouYeFragment = ShouYeFragment()
                    // The tag must match the one that onCreate looks up, or a recreated activity
                    // would add a second copy.
                    fragmentTransaction.add(R.id.frameLayout, shouYeFragment!!, "ShouYeFragment")
                } else {
                    fragmentTransaction.show(shouYeFragment!!)
                }
            }
            R.id.llRiLi -> {
                index = "1"
                EventBus.getDefault().post(BackChangedEvent())
                setStatusBar(resources.getColor(R.color.color_touming), true, false)
                hideAllFragment(fragmentTransaction)
                setSelected(llRiLi)
                if (riLiFragment == null) {
                    riLiFragment = RiLiFragment()
                    fragmentTransaction.add(R.id.frameLayout, riLiFragment!!, "RiLiFragment")
                } else {
                    fragmentTransaction.show(riLiFragment!!)
                }
            }
            R.id.llGongJv -> {
                // Index "2" matches neither branch in onBackChangedMessage, so ivPic keeps the
                // image of the tab shown before.
                index = "2"
                EventBus.getDefault().post(BackChangedEvent())
                setStatusBar(resources.getColor(R.color.color_touming), true, true)
                hideAllFragment(fragmentTransaction)
                setSelected(llGongJv)
                if (gongJuFragment == null) {
                    gongJuFragment = GongJuFragment()
                    fragmentTransaction.add(R.id.frameLayout, gongJuFragment!!, "GongJuFragment")
                } else {
                    fragmentTransaction.show(gongJuFragment!!)
                }
            }
        }
        // A single commit applies the hides and the add or show together, so the container
        // switches in one step.
        fragmentTransaction.commit()
    }

    private fun hideAllFragment(fragmentTransaction: FragmentTransaction) {
        shouYeFragment?.let { fragmentTransaction.hide(it) }
        riLiFragment?.let { fragmentTransaction.hide(it) }
        gongJuFragment?.let { fragmentTransaction.hide(it) }
    }

    /**
     * The parameter shadows the property of the same name; `this.` refers to the views themselves.
     * All three are cleared and then only the one passed in is marked selected.
     */
    private fun setSelected(llShouYe: LinearLayout) {
        this.llShouYe.isSelected = false
        this.llRiLi.isSelected = false
        this.llGongJv.isSelected = false
        llShouYe.isSelected = true
    }

    /**
     * Starting at 0 means the first back press always goes past the 2000 ms window and shows the
     * toast.
     */
    private var exitTime: Long = 0

    /**
     * Example: a back press at time t shows the toast and sets exitTime to t. Another press at
     * t+1500 is within 2000 ms and finishes the activity, while one at t+2500 shows the toast
     * again and resets exitTime. Back always returns true, so the default back handling is
     * suppressed; other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                exitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            true
        } else super.onKeyDown(keyCode, event)
    }

    //切换城市
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCityMessage(messageEvent: AddCityEvent) {
        // Opens MyCityActivity on every AddCityEvent, whether it comes from the dialog cancel, a
        // permission denial or elsewhere.
        startActivity(Intent(this, MyCityActivity::class.java))
    }

    //分享
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFenXiangMessage(messageEvent: FenXiangEvent) {
        fenxiang()
    }

    //切换背景
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackChangedMessage(messageEvent: BackChangedEvent) {
        // Index "0" uses shouYeBgUriStr and "1" uses mDayBgUriStr. Any other index, or an empty
        // string, leaves ivPic unchanged; getBgImage has to return a drawable resource id for
        // setImageResource.
        if (index == "0") {
            if (Constans.shouYeBgUriStr.length > 0) {
                ivPic.setImageResource(CommonTools.getBgImage(Constans.shouYeBgUriStr))
            }
        } else if (index == "1") {
            if (Constans.mDayBgUriStr.length > 0) {
                ivPic.setImageResource(CommonTools.getBgImage(Constans.mDayBgUriStr))
            }
        }

    }

    /**
     * Requests the text with a title parameter and shows it in XieYiDialog. When data is null the
     * dialog gets an empty string, and if the request fails no dialog appears, so the startup
     * calls never run.
     */
    private fun xieyi() {
        var map = hashMapOf<String, Any>()
        map.put("title", "隐私协议")
        mCompositeSubscription!!.add(
                retrofitService!!.xieyi(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<ResponseBody> {
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }

                            override fun onNext(t: ResponseBody) {
                                var s = t.string()
                                parsingReturnData(s, object : CommonTools.OnParsingReturnListener {
                                    override fun onParsingSuccess() {
                                        var xieYiM = Gson().fromJson(s, XieYiM::class.java)
                                        var data = xieYiM.data
                                        XieYiDialog(this@MainActivity, data?.content ?: "")
                                                .setOnDialogClickListener(object : XieYiDialog.OnDialogClickListener {
                                                    override fun onClick() {
                                                        // xieYiShow is set first. JPush debug mode and init
                                                        // run here, before login, which later sets the JPush
                                                        // alias.
                                                        xieYiShow = "1"
                                                        JPushInterface.setDebugMode(true)
                                                        JPushInterface.init(MyApp.context)
                                                        initPermission()
                                                        checkPushSwitchStatus()
                                                        login()
                                                    }

                                                    override fun onCancle() {
                                                        // System.exit(0) ends the whole process, not just
                                                        // this activity.
                                                        System.exit(0)
                                                    }
                                                })
                                                .show()
                                    }
                                })

                            }

                            override fun onCompleted() {

                            }
                        })
        )
    }

    /**
     * Fetches a response, parses it with LoginResultM, and offers data.url through FenXiangDialog.
     * QZONE copies the URL to the clipboard and shows a toast; every other platform goes through
     * shareAppUrl.
     */
    private fun fenxiang() {
        mCompositeSubscription!!.add(
                retrofitService!!.fenxiang()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<ResponseBody> {
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }

                            override fun onNext(t: ResponseBody) {
                                var s = t.string()
                                parsingReturnData(s, object : CommonTools.OnParsingReturnListener {
                                    override fun onParsingSuccess() {
                                        var loginResultM = Gson().fromJson(s, LoginResultM::class.java)
                                        var data = loginResultM.data
                                        FenXiangDialog(this@MainActivity)
                                                .setOnDialogClickListener(object : FenXiangDialog.OnDialogClickListener {
                                                    override fun onClick(shareType: SHARE_MEDIA) {
                                                        if (shareType == SHARE_MEDIA.QZONE) {
                                                            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                                            // 将文本内容放到系统剪贴板里。
                                                            cm.setPrimaryClip(ClipData.newPlainText("Label", data?.url))
                                                            CommonTools.toastShort("已复制到粘贴板")
                                                        } else {
                                                            shareAppUrl(this@MainActivity, shareType, data?.url.toString())
                                                        }
                                                    }
                                                })
                                                .show()

                                    }
                                })

                            }

                            override fun onCompleted() {

                            }

                        })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to UMShareAPI so that the share SDK receives the results of
        // activities it started from here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops only the client held in the field, which is the one from the latest getLocation
        // call; mTTAd is then released.
        locationClient?.stop()
        if (mTTAd != null) {
            mTTAd = null
        }
    }
}
