// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseViewHolder: chainable setters on the row's views.
package com.chad.library.adapter.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun <V : View> getView(viewId: Int): V = itemView.findViewById(viewId)

    fun setText(viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setImageResource(viewId: Int, imageResId: Int): BaseViewHolder {
        getView<ImageView>(viewId).setImageResource(imageResId)
        return this
    }

    /** false makes the view INVISIBLE, so it keeps its space. */
    fun setVisible(viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener): BaseViewHolder {
        getView<View>(viewId).setOnClickListener(listener)
        return this
    }
}
