// Stand-in for SmartRefresh's MaterialHeader: a disc whose arc grows with the pull and closes to a ring while refreshing.
package com.scwang.smartrefresh.header

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.min

class MaterialHeader(context: Context) : View(context), SmartRefreshLayout.RefreshHeader {
    private val discPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.BLUE
    }
    private val oval = RectF()
    private var fraction = 0f
    private var refreshing = false

    override fun onPulling(fraction: Float) {
        this.fraction = min(fraction, 1f)
        invalidate()
    }

    override fun onRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
        invalidate()
    }

    override fun setPrimaryColors(vararg colors: Int) {
        colors.getOrNull(0)?.let { discPaint.color = it }
        colors.getOrNull(1)?.let { arcPaint.color = it }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height * 0.3f
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, r, discPaint)
        oval.set(cx - r * 0.6f, cy - r * 0.6f, cx + r * 0.6f, cy + r * 0.6f)
        // While refreshing, the arc is a fixed 330 degrees that does not spin, unlike the real
        // header's rotating progress arc.
        canvas.drawArc(oval, -90f, if (refreshing) 330f else 300f * fraction, false, arcPaint)
    }
}
