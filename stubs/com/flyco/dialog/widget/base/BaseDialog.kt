// Stand-in for FlycoDialog's BaseDialog: a dialog built from onCreateView, sized as a share of the screen width.
package com.flyco.dialog.widget.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window

abstract class BaseDialog<T>(context: Context) : Dialog(context) {
    private var widthScale = 1f
    protected var gravity = Gravity.CENTER
    private var created = false

    /** Called once, at the first show. */
    abstract fun onCreateView(): View

    /** Called before every show, after the view is in place. */
    abstract fun setUiBeforShow()

    @Suppress("UNCHECKED_CAST")
    fun widthScale(scale: Float): T {
        widthScale = scale
        return this as T
    }

    override fun show() {
        if (!created) {
            created = true
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(onCreateView())
        }
        setUiBeforShow()
        super.show()
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(gravity)
            setLayout((context.resources.displayMetrics.widthPixels * widthScale).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
