/*
 * Shows a titled agreement page whose HTML body is fetched from the server. openMain passes the
 * title as an extra. onCreate sets up the WebView and then requests the content for that title,
 * and XieYiContentListener shows the reply in webView through getHtmlData. The WebView follows the
 * activity's onPause, onResume and onDestroy.
 */
package com.lanlevan.myweather.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import com.lanlevan.myweather.R
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.tools.CommonTools
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_xie_yi.*
import okhttp3.ResponseBody
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class XieYiActivity : BaseActivity() {
    companion object {
        val POSITION_TITLE = "position_title"

        /**
         * The title is both the heading shown and the value sent to the server to choose which
         * agreement to fetch.
         */
        fun openMain(
            context: Context,
            title: String
        ) {
            val intent = Intent(context, XieYiActivity::class.java)
            intent.putExtra(POSITION_TITLE, title)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xie_yi)
        this.iv_back_title.clickDelay {
            finish()
        }
        // A missing extra shows an empty heading, while xieyi falls back to "隐私协议" for the
        // request.
        tv_title_title.text = this.intent.getStringExtra(POSITION_TITLE)?:""

        // The settings are applied before the request starts, so they are in place when the
        // listener loads the content.
        initWebView()
        xieyi()
    }


    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //是否支持缩放
        webSettings.setSupportZoom(true)
        webSettings.allowFileAccess = false
        webSettings.saveFormData = false
        webSettings.domStorageEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    }

    /**
     * Wraps a body fragment in a page with a device-width viewport and images scaled to the screen
     * width; it is internal so XieYiContentListener can use it.
     */
    internal fun getHtmlData(bodyHTML: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " + "<style>img{max-width: 100%; width:100%; height:auto;}</style>" + "</head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one, and onResume starts them again.
        webView.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        webView.resumeTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    private fun xieyi() {
        val map: MutableMap<String, Any> = HashMap()
        map["title"] = this.intent.getStringExtra(POSITION_TITLE)?:"隐私协议"
        mCompositeSubscription!!.add(retrofitService!!.xieyi(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onNext(data: ResponseBody) {
                    // The body is read once into str and passed to both the parser and the
                    // listener, because a ResponseBody can be consumed only once.
                    val str = data.string()
                    CommonTools.parsingReturnData(str, XieYiContentListener(str, this@XieYiActivity))
                }
            }))
    }
}
