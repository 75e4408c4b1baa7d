/*
 * Shows a bottom sheet of share targets from a layout inflated once per dialog and reports the
 * chosen SHARE_MEDIA to a listener. The caller sets the listener before showing, and the setter
 * returns the dialog so the calls can be chained. setUiBeforShow then wires every button through
 * clickDelay, so each one closes the dialog first and only then notifies the listener.
 */
package com.lanlevan.myweather.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.flyco.dialog.widget.base.BottomBaseDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import com.lanlevan.myweather.R
import com.lanlevan.myweather.clickDelay

class FenXiangDialog(context: Context) : BottomBaseDialog<FenXiangDialog>(context) {

    private var onDialogClickListener: OnDialogClickListener? = null
    override fun onCreateView(): View {
        return customView
    }
    /**
     * Inflated once with no parent; onCreateView hands back this same instance.
     */
    private val customView: View = LayoutInflater.from(context).inflate(R.layout.dialog_fenxiang, null)
    fun setOnDialogClickListener(onDialogClickListener: OnDialogClickListener): FenXiangDialog {
        this.onDialogClickListener = onDialogClickListener
        return this
    }

    override fun setUiBeforShow() {

        clickDelay(customView.findViewById(R.id.tvClose)){
            dismiss()
        }
        clickDelay(customView.findViewById(R.id.llWeiXin)) {
            dismiss()
            // With no listener set, tapping a target only closes the dialog.
            onDialogClickListener?.let { it.onClick(SHARE_MEDIA.WEIXIN) }
        }
        clickDelay(customView.findViewById(R.id.llPengYouQuan)) {
            dismiss()
            onDialogClickListener?.let { it.onClick(SHARE_MEDIA.WEIXIN_CIRCLE) }
        }
        clickDelay(customView.findViewById(R.id.llQQHaoYou)) {
            dismiss()
            onDialogClickListener?.let { it.onClick(SHARE_MEDIA.QQ) }
        }
        clickDelay(customView.findViewById(R.id.llQQKongJian)){
            dismiss()
            onDialogClickListener?.let { it.onClick(SHARE_MEDIA.QZONE) }
        }
    }

    interface OnDialogClickListener {
        fun onClick(shareType: SHARE_MEDIA)
    }
}
