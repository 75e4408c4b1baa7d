// Stand-in for a toggle switch view (com.zcw.togglebutton): a track and knob that flip on tap.
package com.zcw.togglebutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density
    private var listener: ((Boolean) -> Unit)? = null

    var isToggleOn = false
        private set

    init {
        setOnClickListener { toggle() }
    }

    /** Sets the state without calling the listener. */
    fun setToggleOn() {
        isToggleOn = true
        invalidate()
    }

    /** Sets the state without calling the listener. */
    fun setToggleOff() {
        isToggleOn = false
        invalidate()
    }

    /** Flips the state and tells the listener the new one. */
    fun toggle() {
        isToggleOn = !isToggleOn
        invalidate()
        listener?.invoke(isToggleOn)
    }

    fun setOnToggleChanged(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((50 * density).toInt(), widthMeasureSpec),
            resolveSize((28 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        paint.color = if (isToggleOn) Color.rgb(76, 217, 100) else Color.rgb(204, 204, 204)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), r, r, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(if (isToggleOn) width - r else r, r, r - 2 * density, paint)
    }
}
