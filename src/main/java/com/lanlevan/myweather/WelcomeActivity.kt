/*
 * Runs the app's start screen. It first asks retrofitService.hiddenTuBiao for a list of entries,
 * and the entry titled "天气快报" decides through its status whether a splash ad is shown. With status
 * "0" the ad SDK and NovelSDK are initialised and a full-screen splash ad is loaded into
 * mSplashContainer; otherwise, and on request errors, ad errors, timeouts, skips or the ad's end,
 * control goes to goToMainActivity. That method either fetches text for XieYiDialog while
 * Constans.xieYiShow is "0", or opens SelectCityActivity or MainActivity depending on
 * Constans.city and then finishes this screen.
 */
package com.lanlevan.myweather

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bytedance.novel.pangolin.NovelConfig
import com.bytedance.novel.pangolin.NovelSDK
import com.bytedance.novel.pangolin.PangolinDocker
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.google.gson.Gson
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.bean.HiddenResultM
import com.lanlevan.myweather.bean.XieYiM
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.ui.SelectCityActivity
import com.lanlevan.myweather.ui.XieYiDialog

import cn.jpush.android.api.JPushInterface

import java.lang.ref.WeakReference

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WelcomeActivity : BaseActivity() {
    /**
     * Created during the activity's construction, before onCreate runs, with this activity as the
     * context; loadSplashAd reuses it for every request.
     */
    private var mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(this)
    /**
     * Set each time a splash ad finishes loading, so the activity keeps a reference to the ad it
     * is showing.
     */
    private var mSplashAd: TTSplashAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 从后台被带到前台时不再重复启动欢迎页
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning right after finish keeps setContentView and the network request from
            // running for an instance that is closing.
            finish()
            return
        }
        setContentView(R.layout.activity_welcome)
        // Starts the chain that ends in either the splash ad or goToMainActivity.
        hiddenTuBiao()
    }

    private fun hiddenTuBiao() {
        // The subscription is kept in mCompositeSubscription, inherited from BaseActivity; the !!
        // on it and on retrofitService throws if either is still null.
        mCompositeSubscription!!.add(
                retrofitService!!.hiddenTuBiao()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<ResponseBody> {
                            override fun onError(e: Throwable) {
                                // The stack trace is only printed; no retry is made.
                                e.printStackTrace()
                                // Without the flag the app moves on as when ads are hidden.
                                goToMainActivity()
                            }

                            override fun onNext(data: ResponseBody) {
                                // OkHttp's string() reads and consumes the whole body, so the text
                                // is held in s and reused for both the parse check and the Gson
                                // mapping.
                                val s = data.string()
                                // Work goes on only inside onParsingSuccess; the listener here
                                // defines no other path.
                                CommonTools.parsingReturnData(s, object : CommonTools.OnParsingReturnListener {
                                    override fun onParsingSuccess() {
                                        val mData = Gson().fromJson(s, HiddenResultM::class.java).data
                                        // Only the entry titled "天气快报" is acted on. If the list is
                                        // empty or has no such entry, the app moves on at once.
                                        if (mData.none { it.title == "天气快报" }) goToMainActivity()
                                        // If more than one entry carries the title, each one
                                        // overwrites Constans.hindGuangGao and runs its own branch
                                        // in turn.
                                        if (mData.isNotEmpty()) {
                                            mData.forEach {
                                                if (it.title == "天气快报") {
                                                    // The status is stored as its string form, so a
                                                    // status of 0 becomes "0" and takes the ad branch,
                                                    // and any other value takes the delayed branch.
                                                    Constans.hindGuangGao = "${it.status}"

                                                    if (Constans.hindGuangGao == "0") {

                                                        // TTAdSdk.init reports through the callback, while
                                                        // loadSplashAd below is called as soon as init
                                                        // returns, without waiting for success.
                                                        TTAdSdk.init(MyApp.context,
                                                                TTAdConfig.Builder()
                                                                        .appId("YOUR_CSJ_APP_ID")
                                                                        .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                                                                        .appName("天气快报_android")
                                                                        .titleBarTheme(1)
                                                                        .allowShowNotify(true)//是否允许sdk展示通知栏提示
                                                                        .debug(true)//测试阶段打开，可以通过日志排查问题，上线时去除该调用
                                                                        .directDownloadNetworkType(4)
                                                                        .supportMultiProcess(false)//是否支持多进程
                                                                        .build(),
                                                                object : TTAdSdk.InitCallback {
                                                                    override fun success() {
                                                                        // NovelSDK is set up only inside success because
                                                                        // initInnerOpenAdSdk(false) tells it that the host
                                                                        // has already initialised the ad SDK.
                                                                        val config = NovelConfig.Builder()
                                                                                .appName("weather")              //宿主AppName
                                                                                .appVersionName("1.0.0")             //宿主版本名
                                                                                .appVersionCode(1)                   //宿主版本号
                                                                                .channel("app_channel")              //宿主渠道
                                                                                .initInnerApplog(true)               //是否需要设置内部日志输出 true：设置，false：交给宿主输出
                                                                                .initInnerOpenAdSdk(false)           //是否需要初始化OPEN_AD_SDK，true：初始化，false：宿主已初始化，传入的Context必须是application
                                                                                .jsonFileName("config.json")         //需要配置的json
                                                                                .normalFontSize("n")                 //阅读页文字大小
                                                                                .readerFontSize(1)                   //阅读页字体类型
                                                                                .build()
                                                                        NovelSDK.attach(PangolinDocker(config), this@WelcomeActivity.applicationContext)
                                                                    }

                                                                    // A failed init is ignored here; the splash ad
                                                                    // request below has already been made either way.
                                                                    override fun fail(code: Int, msg: String?) {

                                                                    }
                                                                })
                                                        loadSplashAd()
                                                    } else {
                                                        // The one-second pause runs on a worker thread so
                                                        // the main thread is not blocked; goToMainActivity
                                                        // moves its own work back onto the UI thread.
                                                        Thread {
                                                            Thread.sleep(1000L)
                                                            goToMainActivity()
                                                        }.start()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                })
                            }

                            override fun onCompleted() {

                            }
                        })
        )
    }

    /**
     * Requests a full-screen splash ad with a 3000 ms limit and places its view in
     * mSplashContainer. Load errors, the timeout, a missing view and a finishing activity all go
     * straight to goToMainActivity. Once the ad is shown, SplashAdInteractionListener moves on
     * when the user skips or the display time ends.
     */
    fun loadSplashAd() {
        // Click-eye mode is turned off here, and the listener below is also built with false, so
        // the two settings agree.
        SplashClickEyeManager.getInstance().setSupportSplashClickEye(false)

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(dm)

        // The express size is given in dp and the image size in px, and both cover the full screen
        // width and height.
        val screenWidthDp = UIUtils.getScreenWidthDp(this)
        val expressViewWidth = UIUtils.getScreenWidthInPx(this)
        val expressViewHeight = UIUtils.getScreenHeight(this)
        val expressViewHeightDp = UIUtils.px2dip(this, expressViewHeight.toFloat())

        //创建开屏广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
                .setCodeId("887668776")
                .setExpressViewAcceptedSize(screenWidthDp, expressViewHeightDp)
                .setImageAcceptedSize(expressViewWidth, expressViewHeight)
                .build()

        val splashContainer: ViewGroup = findViewById<FrameLayout>(R.id.mSplashContainer)
        // Built before the request so the same listener, bound to the container, is attached to
        // whichever ad loads.
        val listener = SplashAdInteractionListener(this, false, splashContainer)

        mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                goToMainActivity()
            }

            override fun onTimeout() {
                goToMainActivity()
            }

            override fun onSplashAdLoad(ad: TTSplashAd) {
                mSplashAd = ad
                val splashView = ad.splashView

                // The view is added only if the ad has a view, the container exists and the
                // activity is not finishing; otherwise the app moves on without showing it.
                if (splashView != null && findViewById<FrameLayout>(R.id.mSplashContainer) != null && !isFinishing) {
                    // Clearing first ensures the container holds only the newly loaded splash
                    // view.
                    findViewById<FrameLayout>(R.id.mSplashContainer).removeAllViews()
                    //把图片显示出来
                    findViewById<FrameLayout>(R.id.mSplashContainer).addView(splashView)
                } else {
                    goToMainActivity()
                }

                //设置SplashView的交互监听
                ad.setSplashInteractionListener(listener)
                // 下载类广告
                if (ad.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    // Only download-type ads get this listener; its callbacks change nothing
                    // outside it.
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        // Becomes true on the first onDownloadActive and stays true; no other
                        // callback reads it.
                        var hasShow = false

                        override fun onIdle() {

                        }

                        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            if (!hasShow) {
                                hasShow = true
                            }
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
            }
        }, 3000)
    }

    /**
     * As an inner class it can call the outer activity's goToMainActivity. Only a skip or the end
     * of the display time moves the app on, while click and show events are ignored.
     */
    inner class SplashAdInteractionListener// 如果true,explain is a splash click eye ad
    (activity: Activity, private val mIsSplashClickEye: Boolean, private val mSplashContainer: ViewGroup) : TTSplashAd.AdInteractionListener {
        // Holds the activity weakly, so this reference alone does not keep it from being
        // collected.
        var mContextRef: WeakReference<Activity> = WeakReference(activity)

        override fun onAdClicked(view: View, type: Int) {
        }

        override fun onAdShow(view: View, type: Int) {
        }

        override fun onAdSkip() {
            goToMainActivity()
        }

        override fun onAdTimeOver() {
            goToMainActivity()
        }
    }

    fun goToMainActivity() {
        // Callers include SDK callbacks and the worker thread in hiddenTuBiao, so starting
        // activities and showing dialogs is posted to the UI thread.
        runOnUiThread {
            // While the flag is "0" the dialog path runs first; accepting it sets the flag to "1",
            // so later calls take the direct route.
            if (Constans.xieYiShow == "0") {
                xieyi()
            } else {
                if (Constans.city.isEmpty()) {
                    startActivity(Intent(this, SelectCityActivity::class.java))
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                }
                // Finishing removes the start screen from the back stack, so Back does not return
                // to it.
                finish()
            }
        }
    }

    /**
     * Fetches text by the title in map and shows it in XieYiDialog. Accepting opens the next
     * screen, and cancelling ends the process.
     */
    private fun xieyi() {
        val map = HashMap<String, Any>()
        map["title"] = "隐私协议"
        mCompositeSubscription!!.add(
                retrofitService!!.xieyi(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<ResponseBody> {
                            override fun onNext(data: ResponseBody) {
                                val s = data.string()
                                CommonTools.parsingReturnData(s, object : CommonTools.OnParsingReturnListener {
                                    override fun onParsingSuccess() {
                                        val mData = Gson().fromJson(s, XieYiM::class.java).data
                                        // A null data object or null content falls back to empty
                                        // text, so the dialog is still shown.
                                        XieYiDialog(this@WelcomeActivity, mData?.content ?: "")
                                                .setOnDialogClickListener(object : XieYiDialog.OnDialogClickListener {
                                                    override fun onClick() {
                                                        // Set before navigating so that any later
                                                        // goToMainActivity call skips the dialog.
                                                        Constans.xieYiShow = "1"
                                                        // JPush is initialised only after the user accepts,
                                                        // with debug mode set before init.
                                                        JPushInterface.setDebugMode(true)
                                                        JPushInterface.init(MyApp.context)
                                                        // Uses the same rule as goToMainActivity: no saved
                                                        // city leads to SelectCityActivity, otherwise to
                                                        // MainActivity.
                                                        if (Constans.city.isEmpty()) {
                                                            startActivity(Intent(this@WelcomeActivity, SelectCityActivity::class.java))
                                                        } else {
                                                            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                                                        }
                                                        finish()

                                                    }

                                                    override fun onCancle() {
                                                        // Ends the whole process with status 0 rather than
                                                        // only this activity.
                                                        System.exit(0)
                                                    }
                                                })
                                                .show()
                                    }
                                })
                            }

                            override fun onCompleted() {

                            }

                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                                // Without the agreement text nothing can be accepted: tell the
                                // user and close, so the next start asks again.
                                CommonTools.toastShort("获取信息失败")
                                finish()
                            }
                        })
        )
    }
}
