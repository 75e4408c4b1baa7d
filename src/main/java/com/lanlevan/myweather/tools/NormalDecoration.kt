package com.lanlevan.myweather.tools

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a header with the group's name above the first row of each group, that is where
 * getHeaderName changes from the row before. A null name gets no header.
 */
abstract class NormalDecoration : RecyclerView.ItemDecoration() {
    abstract fun getHeaderName(pos: Int): String?

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun hasHeader(pos: Int): Boolean =
        pos >= 0 && getHeaderName(pos) != null && (pos == 0 || getHeaderName(pos) != getHeaderName(pos - 1))

    private fun dp(parent: View, value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, parent.resources.displayMetrics)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasHeader(parent.getChildAdapterPosition(view))) outRect.top = dp(parent, 30f).toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val height = dp(parent, 30f)
        paint.textSize = dp(parent, 14f)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            if (!hasHeader(pos)) continue
            val top = child.top - height
            paint.color = Color.parseColor("#F2F2F2")
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), paint)
            paint.color = Color.parseColor("#333333")
            c.drawText(getHeaderName(pos)!!, parent.paddingLeft + dp(parent, 15f), top + (height - paint.ascent() - paint.descent()) / 2, paint)
        }
    }
}
