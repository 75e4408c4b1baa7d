// Stand-in for jaaksi pickerview's TimePicker: a bottom dialog with wheel columns for hour and minute.
package org.jaaksi.pickerview.picker

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar
import java.util.Date

class TimePicker private constructor(context: Context, type: Int, selectedDate: Long, private val listener: OnTimeSelectListener) {

    fun interface OnTimeSelectListener {
        fun onTimeSelect(picker: TimePicker, date: Date)
    }

    class Builder(private val context: Context, private val type: Int, private val listener: OnTimeSelectListener) {
        private var selectedDate = System.currentTimeMillis()

        fun setSelectedDate(millis: Long): Builder {
            selectedDate = millis
            return this
        }

        fun create() = TimePicker(context, type, selectedDate, listener)
    }

    class TopBar(context: Context) {
        val btnCancel = TextView(context).apply { text = "取消" }
        val btnConfirm = TextView(context).apply { text = "确定" }
        val topBarView = LinearLayout(context).apply {
            val pad = (16 * resources.displayMetrics.density).toInt()
            for (button in listOf(btnCancel, btnConfirm)) {
                button.textSize = 16f
                button.setPadding(pad, pad / 2, pad, pad / 2)
            }
            addView(btnCancel)
            addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            addView(btnConfirm)
        }
    }

    /** One wheel column of the values 0 until count, wrapping around; drag up or down to change it. */
    class PickerView(context: Context, private val count: Int, var selectedValue: Int) : View(context) {
        private val itemHeight = 40 * resources.displayMetrics.density
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            textSize = 18 * resources.displayMetrics.scaledDensity
        }
        private var selectedColor = Color.BLACK
        private var normalColor = Color.GRAY
        private var lastY = 0f
        private var drag = 0f

        fun setColor(selectedColor: Int, normalColor: Int) {
            this.selectedColor = selectedColor
            this.normalColor = normalColor
            invalidate()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                resolveSize((itemHeight * 5).toInt(), heightMeasureSpec)
            )
        }

        override fun onDraw(canvas: Canvas) {
            val baseline = height / 2f + drag - (paint.ascent() + paint.descent()) / 2
            for (i in -3..3) {
                paint.color = if (i == 0) selectedColor else normalColor
                val value = ((selectedValue + i) % count + count) % count
                canvas.drawText("%02d".format(value), width / 2f, baseline + i * itemHeight, paint)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> lastY = event.y
                MotionEvent.ACTION_MOVE -> {
                    drag += event.y - lastY
                    lastY = event.y
                    while (drag > itemHeight / 2) {
                        drag -= itemHeight
                        selectedValue = (selectedValue - 1 + count) % count
                    }
                    while (drag < -itemHeight / 2) {
                        drag += itemHeight
                        selectedValue = (selectedValue + 1) % count
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> drag = 0f
            }
            invalidate()
            return true
        }
    }

    private val calendar = Calendar.getInstance().apply { timeInMillis = selectedDate }
    /**
     * Only the hour and minute bits of type add a wheel column, and any other bits are ignored,
     * whereas the library's TimePicker also offers year, month and day columns.
     */
    private val hourView = if ((type and TYPE_HOUR) != 0) PickerView(context, 24, calendar.get(Calendar.HOUR_OF_DAY)) else null
    private val minuteView = if ((type and TYPE_MINUTE) != 0) PickerView(context, 60, calendar.get(Calendar.MINUTE)) else null
    val pickerViews: List<PickerView> = listOfNotNull(hourView, minuteView)
    val topBar = TopBar(context)
    val pickerDialog = Dialog(context)

    init {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(topBar.topBarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val wheels = LinearLayout(context)
            pickerViews.forEach { wheels.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
            addView(wheels)
        }
        topBar.btnCancel.setOnClickListener { pickerDialog.dismiss() }
        topBar.btnConfirm.setOnClickListener {
            hourView?.let { calendar.set(Calendar.HOUR_OF_DAY, it.selectedValue) }
            minuteView?.let { calendar.set(Calendar.MINUTE, it.selectedValue) }
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            listener.onTimeSelect(this, calendar.time)
        }
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pickerDialog.setContentView(content)
        pickerDialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        const val TYPE_HOUR = 8
        const val TYPE_MINUTE = 16
    }
}
