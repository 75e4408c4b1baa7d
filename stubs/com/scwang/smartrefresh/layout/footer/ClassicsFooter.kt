// Stand-in for SmartRefresh's ClassicsFooter: a "load more" label with a round marker of settable size.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.Gravity
import android.widget.TextView

class ClassicsFooter(context: Context) : TextView(context) {
    init {
        text = "上拉加载更多"
        gravity = Gravity.CENTER
    }

    /** Size in dp of the marker left of the label. */
    fun setDrawableSize(size: Float): ClassicsFooter {
        val px = (size * resources.displayMetrics.density).toInt()
        val marker = ShapeDrawable(OvalShape()).apply {
            setBounds(0, 0, px, px)
            paint.color = currentTextColor
        }
        setCompoundDrawables(marker, null, null, null)
        return this
    }
}
