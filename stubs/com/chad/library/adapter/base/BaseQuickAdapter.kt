// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseQuickAdapter: one row layout over the caller's list, optional header.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(
    private val layoutResId: Int,
    /** Held by reference: callers change this list and then notify the adapter. */
    protected val mData: List<T>
) : RecyclerView.Adapter<VH>() {
    private var headerLayout: LinearLayout? = null
    private val headerCount get() = if (headerLayout == null) 0 else 1

    protected abstract fun convert(helper: VH, item: T)

    /** Header views stack in one row at adapter position 0; data rows follow it. */
    fun addHeaderView(view: View) {
        val layout = headerLayout ?: LinearLayout(view.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        layout.addView(view)
        if (headerLayout == null) {
            headerLayout = layout
            notifyItemInserted(0)
        }
    }

    override fun getItemCount() = mData.size + headerCount

    override fun getItemViewType(position: Int) = if (position < headerCount) HEADER_VIEW else 0

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = if (viewType == HEADER_VIEW) headerLayout!!
        else LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return BaseViewHolder(view) as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType != HEADER_VIEW) convert(holder, mData[position - headerCount])
    }

    companion object {
        const val HEADER_VIEW = 0x111
    }
}
