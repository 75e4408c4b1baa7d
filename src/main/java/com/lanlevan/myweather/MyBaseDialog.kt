/*
 * Wraps a FlycoDialog BaseDialog around one inflated layout, so callers can chain setters for
 * title, message, button labels and visibility, then show it. The view is inflated in the
 * constructor, so the setters work before show. onCreateView hands that same view over at 85%
 * width, and setUiBeforShow wires the clicks. The left button calls the cancel listener, then
 * dismisses. The middle and right buttons both dismiss first and then call the single dialog
 * listener.
 */
package com.lanlevan.myweather

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.dialog.widget.base.BaseDialog

class MyBaseDialog(context: Context) : BaseDialog<MyBaseDialog>(context) {

    private var onCancleClickListener: OnCancleClickListener? = null
    private var onDialogClickListener: OnDialogClickListener? = null
    private val customView: View

    init {
        // Inflated with a null parent, so the root's layout params are not applied. It is created
        // eagerly so the fluent setters can reach child views before the dialog is shown.
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_mybase, null)
    }

    /**
     * 必须要使用用于创建效果
     */
    override fun onCreateView(): View {
        widthScale(0.85f)
        return customView
    }

    fun setOnDialogCancelListener(listener: OnCancleClickListener): MyBaseDialog {
        onCancleClickListener = listener
        return this
    }

    fun setOnDialogClickListener(onDialogClickListener: OnDialogClickListener): MyBaseDialog {
        this.onDialogClickListener = onDialogClickListener
        return this
    }
    fun setTitleText(text:String):MyBaseDialog{
        customView.findViewById<TextView>(R.id.tvTitle).text=text

        return this
    }
    fun setMessageText(text:String):MyBaseDialog{
        customView.findViewById<TextView>(R.id.tvMessage).text=text

        return this
    }
    fun setMiddleText(text:String):MyBaseDialog{
        customView.findViewById<TextView>(R.id.tvMiddle).text=text

        return this
    }
    fun setRightText(text:String):MyBaseDialog{
        customView.findViewById<TextView>(R.id.tvRight).text=text

        return this
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden right button also gives up its space in the
     * layout.
     */
    fun setRightVisibility(isShow: Boolean):MyBaseDialog{
        if(isShow){
            customView.findViewById<TextView>(R.id.tvRight).visibility=View.VISIBLE
        }else{
            customView.findViewById<TextView>(R.id.tvRight).visibility=View.GONE
        }

        return this
    }

    /**
     * Toggles only the llLeftAndMiddle container as a whole; tvRight has its own setter above.
     */
    fun setLeftAndRightVisibility(isShow: Boolean):MyBaseDialog{
        if(isShow){
            customView.findViewById<LinearLayout>(R.id.llLeftAndMiddle).visibility=View.VISIBLE
        }else{
            customView.findViewById<LinearLayout>(R.id.llLeftAndMiddle).visibility=View.GONE
        }

        return this
    }

    /**
     * 在onCreateView()之后调用，用于设置点击事件等操作
     */
    override fun setUiBeforShow() {
        customView.findViewById<View>(R.id.tvLeft).clickDelay {
            if (onCancleClickListener != null) onCancleClickListener!!.onClick()
            dismiss()
        }
        // Middle and right share one listener, so the callback cannot tell which button was
        // tapped. Because dismiss runs first, the listener fires after the dialog has started
        // closing.
        customView.findViewById<View>(R.id.tvMiddle).clickDelay {
            dismiss()
            if (onDialogClickListener != null) {
                onDialogClickListener!!.onClick()
            }
        }
        customView.findViewById<View>(R.id.tvRight).clickDelay {
            dismiss()
            if (onDialogClickListener != null) {
                onDialogClickListener!!.onClick()
            }
        }
    }

    interface OnCancleClickListener {
        fun onClick()
    }

    interface OnDialogClickListener {
        fun onClick()
    }
}
