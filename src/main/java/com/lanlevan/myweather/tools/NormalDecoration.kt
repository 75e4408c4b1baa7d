package com.lanlevan.myweather.tools

import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanlevan.myweather.R

/**
 * Draws one header pinned at the top of the list, naming the group of the first visible row, in
 * the look of a row's own letter so that it covers it. A null name gets no header.
 */
abstract class NormalDecoration : RecyclerView.ItemDecoration() {
    abstract fun getHeaderName(pos: Int): String?

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun size(parent: View, unit: Int, value: Float) =
        TypedValue.applyDimension(unit, value, parent.resources.displayMetrics)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAt(0)?.let { parent.getChildAdapterPosition(it) } ?: return
        val name = (if (pos >= 0) getHeaderName(pos) else null) ?: return
        paint.textSize = size(parent, TypedValue.COMPLEX_UNIT_SP, 13f)
        val padding = size(parent, TypedValue.COMPLEX_UNIT_DIP, 4f)
        val metrics = paint.fontMetrics
        val top = parent.paddingTop.toFloat()
        val bottom = top + metrics.bottom - metrics.top + 2 * padding
        paint.color = ContextCompat.getColor(parent.context, R.color.windowBackground)
        c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), bottom, paint)
        paint.color = ContextCompat.getColor(parent.context, R.color.color_777)
        c.drawText(name, parent.paddingLeft + size(parent, TypedValue.COMPLEX_UNIT_DIP, 16f), top + padding - metrics.top, paint)
    }
}
