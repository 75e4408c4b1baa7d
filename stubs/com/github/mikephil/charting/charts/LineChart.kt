// Stand-in for MPAndroidChart's LineChart: draws each data set as a line, scaled between its axis minimum and maximum.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * These components are only held for callers to set. onDraw reads nothing from them but the y
     * axes' minimum and maximum, and draws no axis, grid, description or legend, which the real
     * chart draws when they are enabled.
     */
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    val description = Description()
    val legend = Legend()
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val path = Path()

    var data: LineData? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** This chart has no gestures (highlight, drag, zoom), so there is nothing to switch. */
    @Suppress("UNUSED_PARAMETER")
    fun setTouchEnabled(enabled: Boolean) {}

    /** Without zooming the visible range is always all the data, so the y range already follows it. */
    @Suppress("UNUSED_PARAMETER")
    fun setAutoScaleMinMaxEnabled(enabled: Boolean) {}

    fun notifyDataSetChanged() {
        data?.notifyDataChanged()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // With no data this draws nothing, whereas the real chart shows its no-data text.
        val data = data ?: return
        val sets = data.dataSets.filter { it.values.isNotEmpty() }
        if (sets.isEmpty()) return
        val xMin = sets.minOf { set -> set.values.minOf { it.x } }
        val xMax = sets.maxOf { set -> set.values.maxOf { it.x } }
        textPaint.textSize = data.getValueTextSize() * density
        textPaint.color = data.getValueTextColor()
        val pad = textPaint.textSize + 4 * density
        val left = paddingLeft + pad
        val width = width - paddingRight - pad - left
        val top = paddingTop + pad
        val height = height - paddingBottom - pad - top
        for (set in sets) {
            val axis = if (set.axisDependency == YAxis.AxisDependency.LEFT) axisLeft else axisRight
            val yMin = if (axis.axisMinimum.isNaN()) data.yMin else axis.axisMinimum
            val yMax = if (axis.axisMaximum.isNaN()) data.yMax else axis.axisMaximum
            val px = { x: Float -> left + if (xMax > xMin) (x - xMin) / (xMax - xMin) * width else width / 2 }
            val py = { y: Float -> top + height - if (yMax > yMin) (y - yMin) / (yMax - yMin) * height else height / 2 }
            val points = set.values.sortedBy { it.x }
            path.reset()
            points.forEachIndexed { i, e ->
                val x = px(e.x)
                val y = py(e.y)
                if (i == 0) path.moveTo(x, y)
                else {
                    val prevX = px(points[i - 1].x)
                    val prevY = py(points[i - 1].y)
                    if (set.mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                        val midX = (prevX + x) / 2
                        path.cubicTo(midX, prevY, midX, y, x, y)
                    } else path.lineTo(x, y)
                }
            }
            linePaint.color = set.color
            linePaint.strokeWidth = set.lineWidth * density
            canvas.drawPath(path, linePaint)
            for (e in points) {
                val x = px(e.x)
                val y = py(e.y)
                if (set.isDrawCirclesEnabled()) {
                    val r = set.circleRadius * density
                    dotPaint.color = set.getCircleColor()
                    canvas.drawCircle(x, y, r, dotPaint)
                    if (set.isDrawCircleHoleEnabled()) {
                        dotPaint.color = Color.WHITE
                        canvas.drawCircle(x, y, r / 2, dotPaint)
                    }
                }
                val label = if (e.y % 1f == 0f) e.y.toInt().toString() else "%.1f".format(e.y)
                canvas.drawText(label, x, y - 2 * density - set.lineWidth * density, textPaint)
            }
        }
    }
}
