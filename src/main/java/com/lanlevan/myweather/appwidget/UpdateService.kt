/*
 * Supplies row views for a widget list from the DayBean rows that CommonTools.getDayBeanList
 * returns when the factory is built. onGetViewFactory hands the host a new factory on each call,
 * and the host then asks it for the count and for each row by position. Each row shows a date
 * label, the min-to-max range and the daytime weather icon.
 */
package com.lanlevan.myweather.appwidget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.blankj.utilcode.util.TimeUtils
import com.lanlevan.myweather.R
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.tools.CommonTools
import java.text.SimpleDateFormat

//近7天天气，具体内容的布局xml
    @SuppressLint("Registered")
    class UpdateService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return ListRemoteViewsFactory(applicationContext, intent)
    }

    inner class ListRemoteViewsFactory     /**
     * 更新 ListView 的显示
     *
     */
        (private val mContext: Context, intent: Intent?) : RemoteViewsFactory {
        // Read once at construction. onDataSetChanged does nothing, so later data reaches the list
        // only through a new factory.
        private val mList: MutableList<DayBean> = CommonTools.getDayBeanList()

        init {
            // Looper.prepare throws if the thread already has a Looper, so it runs only when none
            // exists.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
        }

        override fun onCreate() {}
        override fun onDataSetChanged() {}
        override fun onDestroy() {
            mList.clear()
        }

        override fun getCount(): Int {
            return mList.size
        }

        override fun getViewAt(position: Int): RemoteViews? {
            if (position < 0 || position >= mList.size) {
                return null
            }
            //获取列表项布局文件
            val rv = RemoteViews(mContext.packageName, R.layout.item_bujian_one1)
            val data =
                mList[position]
            // Keeps the part of time before T and reads it as yyyy-MM-dd. The !! throws if a row
            // has no time.
            val dateTime =
                TimeUtils.string2Millis(data.time!!.split("T")[0], SimpleDateFormat("yyyy-MM-dd"))
            var date = TimeUtils.millis2String(dateTime, SimpleDateFormat("MM月dd日"))
            // A day before today's date is labelled 昨天 and today is labelled 今天. Every other day
            // keeps the MM月dd日 text.
            if (dateTime < TimeUtils.string2Millis(TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd")), SimpleDateFormat("yyyy-MM-dd"))) {
                date = "昨天"
            }
            if (TimeUtils.isToday(dateTime)) {
                date = "今天"
            }
            rv.setTextViewText(R.id.tvDate1, date)
            rv.setTextViewText(R.id.tvWenDu1, data.wenDuMin + "~" + data.wenDuMax + "°")
            rv.setImageViewResource(R.id.iv1, CommonTools.getTianQiImage(data.tianqi))
            return rv
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

    }
}
