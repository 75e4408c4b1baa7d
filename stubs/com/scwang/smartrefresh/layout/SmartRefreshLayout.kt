// Stand-in for SmartRefreshLayout 1.x: pull the single content child down past the header's height to refresh.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.scwang.smartrefresh.header.MaterialHeader
import kotlin.math.abs
import kotlin.math.max

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** What a header view is told while the content is pulled and refreshing. */
    interface RefreshHeader {
        fun onPulling(fraction: Float)
        fun onRefreshing(refreshing: Boolean)
        fun setPrimaryColors(vararg colors: Int)
    }

    private val headerHeight = (60 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var header: View? = null
    private var footer: View? = null
    private var content: View? = null
    private var primaryColors: IntArray? = null
    private var refreshListener: ((SmartRefreshLayout) -> Unit)? = null
    private var enableLoadmore = true
    private var downX = 0f
    private var downY = 0f
    private var pulling = false
    private var offset = 0f

    var isRefreshing = false
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = getChildAt(0)
        val h = (headerCreater?.invoke(context, this) ?: MaterialHeader(context))
        header = h
        addView(h, LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP))
        primaryColors?.let { (h as? RefreshHeader)?.setPrimaryColors(*it) }
        footerCreater?.invoke(context, this)?.let {
            footer = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        setOffset(0f)
        setEnableLoadmore(enableLoadmore)
    }

    fun setOnRefreshListener(listener: (SmartRefreshLayout) -> Unit): SmartRefreshLayout {
        refreshListener = listener
        return this
    }

    /** Load more has no trigger here; the flag only shows or hides the footer. */
    fun setEnableLoadmore(enable: Boolean): SmartRefreshLayout {
        enableLoadmore = enable
        footer?.visibility = if (enable) View.VISIBLE else View.GONE
        return this
    }

    /** Colour resources: the first is the header's background, the second its accent. */
    fun setPrimaryColorsId(vararg colorIds: Int): SmartRefreshLayout {
        val colors = colorIds.map { ContextCompat.getColor(context, it) }.toIntArray()
        primaryColors = colors
        (header as? RefreshHeader)?.setPrimaryColors(*colors)
        return this
    }

    fun finishRefresh(): SmartRefreshLayout {
        isRefreshing = false
        (header as? RefreshHeader)?.onRefreshing(false)
        // The content snaps straight back with no delay or animation, where the real layout
        // animates it closed.
        setOffset(0f)
        return this
    }

    private fun setOffset(value: Float) {
        offset = value
        content?.translationY = value
        header?.let {
            it.translationY = value - headerHeight
            it.visibility = if (value > 0f) View.VISIBLE else View.INVISIBLE
            (it as? RefreshHeader)?.onPulling(value / headerHeight)
        }
    }

    private fun track(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = e.y - downY
                if (pulling) setOffset(max(0f, dy) / 2)
                else if (!isRefreshing && dy > touchSlop && dy > abs(e.x - downX) && content?.canScrollVertically(-1) != true) {
                    pulling = true
                    downY = e.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pulling) {
                pulling = false
                if (offset >= headerHeight) {
                    isRefreshing = true
                    setOffset(headerHeight.toFloat())
                    (header as? RefreshHeader)?.onRefreshing(true)
                    refreshListener?.invoke(this)
                } else setOffset(0f)
            }
        }
        return pulling
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = track(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        track(event)
        return true
    }

    companion object {
        private var headerCreater: ((Context, SmartRefreshLayout) -> View)? = null
        private var footerCreater: ((Context, SmartRefreshLayout) -> View)? = null

        fun setDefaultRefreshHeaderCreater(creater: (Context, SmartRefreshLayout) -> View) {
            headerCreater = creater
        }

        fun setDefaultRefreshFooterCreater(creater: (Context, SmartRefreshLayout) -> View) {
            footerCreater = creater
        }
    }
}
