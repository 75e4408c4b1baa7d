/*
 * Shows the agreement returned by XieYiActivity's request once CommonTools reports success.
 */
package com.lanlevan.myweather.ui

import com.google.gson.Gson
import com.lanlevan.myweather.bean.XieYiM
import com.lanlevan.myweather.tools.CommonTools
import kotlinx.android.synthetic.main.activity_xie_yi.*

class XieYiContentListener(private val str: String, private val activity: XieYiActivity) :
    CommonTools.OnParsingReturnListener {
    override fun onParsingSuccess() {
        // The same raw string is parsed again as XieYiM, and a missing data or content gives an
        // empty page.
        val data = Gson().fromJson(str, XieYiM::class.java).data
        activity.webView.clearCache(true)
        val html = activity.getHtmlData(data?.content ?: "")
        activity.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}
