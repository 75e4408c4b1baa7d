/*
 * Draws one letter per city group in equal vertical cells and turns touches into the index of the
 * cell under the finger. onTouchEvent keeps chosen in step with the finger and asks for a redraw,
 * and onDraw colours the chosen cell's letter differently. The listener hears each change of index
 * once.
 */
package com.lanlevan.myweather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.lanlevan.myweather.tools.CommonTools

/**
 * A vertical bar of the city groups' letters, in the order of assets/city.json. Touching it
 * reports the index of the letter under the finger, and -1 when the finger leaves.
 */
class SideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {
    /**
     * A group with a null letter still takes a cell, drawn as empty text.
     */
    private val letters: List<String> = CommonTools.getCityList().map { it.letter.orEmpty() }
    private var listener: ((Int) -> Unit)? = null
    private var chosen = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    fun setOnTouchingLetterChangedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        // Every letter gets an equal cell: a 520 px bar with 26 letters gives 20 px each.
        val cell = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == chosen) Color.parseColor("#4992F3") else Color.parseColor("#333333")
            canvas.drawText(letter, width / 2f, cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Up or cancel clears the choice. Otherwise y picks a cell: y 105 in that bar gives 5.25,
        // which truncates to 5, and a y past the bottom gives -1.
        val index = when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> -1
            else -> (event.y / height * letters.size).toInt().takeIf { it in letters.indices } ?: -1
        }
        if (index != chosen) {
            chosen = index
            listener?.invoke(index)
            invalidate()
        }
        return true
    }
}
