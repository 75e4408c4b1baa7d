// Stand-in for MPAndroidChart's line data classes: points, data sets with their look, and the set list.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis

open class Entry(var x: Float, var y: Float)

/**
 * The label is dropped, where the real data set keeps it for the legend.
 */
class LineDataSet(var values: List<Entry>, label: String) {
    enum class Mode { LINEAR, HORIZONTAL_BEZIER }

    var axisDependency = YAxis.AxisDependency.LEFT
    var color = Color.BLACK
    private var circleColor = Color.BLACK
    var lineWidth = 1f
    var circleRadius = 4f
    /**
     * Fill and highlight settings are only stored here, since this chart draws no fill or
     * highlight.
     */
    var fillAlpha = 85
    var fillColor = Color.BLACK
    var highLightColor = Color.BLACK
    var mode = Mode.LINEAR
    private var drawCircles = true
    private var drawCircleHole = true

    fun getCircleColor() = circleColor

    fun setCircleColor(color: Int) {
        circleColor = color
    }

    fun isDrawCirclesEnabled() = drawCircles

    fun setDrawCircles(enabled: Boolean) {
        drawCircles = enabled
    }

    fun isDrawCircleHoleEnabled() = drawCircleHole

    fun setDrawCircleHole(enabled: Boolean) {
        drawCircleHole = enabled
    }

    val yMin get() = values.minOfOrNull { it.y } ?: 0f
    val yMax get() = values.maxOfOrNull { it.y } ?: 0f
}

class LineData(vararg sets: LineDataSet) {
    val dataSets = sets.toMutableList()
    val dataSetCount get() = dataSets.size
    private var valueTextColor = Color.BLACK
    private var valueTextSize = 9f
    var yMin = 0f
        private set
    var yMax = 0f
        private set

    init {
        notifyDataChanged()
    }

    fun getDataSetByIndex(index: Int) = dataSets[index]

    /** Recomputes the value range after the sets' values changed. */
    fun notifyDataChanged() {
        val filled = dataSets.filter { it.values.isNotEmpty() }
        yMin = filled.minOfOrNull { it.yMin } ?: 0f
        yMax = filled.maxOfOrNull { it.yMax } ?: 0f
    }

    fun getValueTextColor() = valueTextColor

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }

    /** In dp. */
    fun getValueTextSize() = valueTextSize

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }
}
