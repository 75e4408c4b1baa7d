/*
 * Feeds the rows of a home-screen collection widget, one row per day bean from
 * CommonTools.get7DayBeanList(), which is read once when the factory is built. getViewAt fills
 * item_gongju_three for each entry with a day label, a month-day date, the weather text, the
 * temperature range and an icon. onDataSetChanged does nothing, so the rows keep the list loaded
 * at construction until the factory is created again, and onDestroy empties it.
 */
package com.lanlevan.myweather.appwidget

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

class UpdateService3 : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return ListRemoteViewsFactory(applicationContext, intent)
    }

    inner class ListRemoteViewsFactory(private val mContext: Context, intent: Intent?) : RemoteViewsFactory {
        /**
         * Loaded once and never reloaded, because onDataSetChanged is empty, so a widget refresh
         * shows the same days.
         */
        private val mList: MutableList<DayBean> = CommonTools.get7DayBeanList()

        override fun onCreate() {}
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
            val rv = RemoteViews(mContext.packageName, R.layout.item_gongju_three)
            val bean = mList[position]
            // Keeps only the part before "T", so a date followed by a clock time parses as that
            // date at local midnight with the yyyy-MM-dd pattern.
            val time = bean.time.split("T")[0]
            val times = TimeUtils.string2Millis(time, SimpleDateFormat("yyyy-MM-dd"))
            var week = TimeUtils.getChineseWeek(times)
            // Any day before today's midnight is labelled 昨天. The today check runs afterwards and
            // wins, and every other day keeps its Chinese weekday name.
            if (times < TimeUtils.string2Millis(TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd")), SimpleDateFormat("yyyy-MM-dd"))) {
                week = "昨天"
            }
            if (TimeUtils.isToday(times)) {
                week = "今天"
            }
            val date = TimeUtils.millis2String(times, SimpleDateFormat("MM-dd"))
            var tianQi = CommonTools.getTianQiStatus(bean.tianqi)
            val tianQi2 = CommonTools.getTianQiStatus(bean.tianqiTwo)
            // Two different statuses A and B read "A转B", and equal statuses show once.
            if (tianQi != tianQi2) {
                tianQi = "${tianQi}转$tianQi2"
            }
            rv.setTextViewText(R.id.tvTimeThree, week)
            rv.setTextViewText(R.id.tvDataThree, date)
            rv.setTextViewText(R.id.tvTianQiThree, tianQi)
            // For example, min "3" and max "12" give "3~12°".
            rv.setTextViewText(R.id.tvWenDuThree, bean.wenDuMin + "~" + bean.wenDuMax + "°")
            // Only the first status picks the icon, even when the text shows two.
            rv.setImageViewResource(R.id.ivPicThree, CommonTools.getTianQiImage(bean.tianqi))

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

        override fun onDataSetChanged() {}

        /**
         * Gives the constructing thread a Looper if it has none. Looper.prepare throws when the
         * thread already has one, hence the check.
         */
        init {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
        }
    }
}
