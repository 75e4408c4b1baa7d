/*
 * Dialog that shows HTML content in a WebView with cancel and confirm buttons, each of which
 * closes the dialog and then tells an optional listener. The view is inflated once at
 * construction, and its content and button handlers are set up in setUiBeforShow.
 */
package com.lanlevan.myweather.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import com.flyco.dialog.widget.base.BaseDialog
import com.lanlevan.myweather.R
import com.lanlevan.myweather.clickDelay

class XieYiDialog(context: Context, var content: String) : BaseDialog<XieYiDialog>(context) {
    private val customView: View = LayoutInflater.from(context).inflate(R.layout.dialog_xieyi, null)

    override fun onCreateView(): View {
        widthScale(0.85f)
        return customView
    }

    private var onDialogClickListener: OnDialogClickListener? = null

    /**
     * Returns this so calls can be chained, and with no listener set the buttons only close the
     * dialog.
     */
    fun setOnDialogClickListener(onDialogClickListener: OnDialogClickListener): XieYiDialog {
        this.onDialogClickListener = onDialogClickListener
        return this
    }

    /**
     * content is read here, not in the constructor, so assigning it before show changes what is
     * displayed.
     */
    override fun setUiBeforShow() {
        val webView = customView.findViewById<WebView>(R.id.webView)
        webView.clearCache(true)
        webView.loadDataWithBaseURL(null, getHtmlData(this.content), "text/html", "utf-8", null)


        // cancle事件
        customView.findViewById<View>(R.id.tvCancle).clickDelay {
            dismiss()
            onDialogClickListener?.onCancle()
        }
        // 确认事件
        customView.findViewById<View>(R.id.tvCommit).clickDelay {
            dismiss()
            onDialogClickListener?.onClick()
        }
    }

    /**
     * Same wrapper as XieYiActivity.getHtmlData: a device-width viewport with no user scaling and
     * images that fit the width.
     */
    private fun getHtmlData(bodyHTML: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " + "<style>img{max-width: 100%; width:100%; height:auto;}</style>" + "</head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    interface OnDialogClickListener {
        /**
         * 取消点击
         */
        fun onCancle()

        /**
         * 点击
         */
        fun onClick()
    }
}
