/*
 * Shows one page of a seven-column calendar grid, one cell per DayBean with its weather icon and
 * temperature range. bind must be called before the view is built, with a non-empty list, because
 * initData reads its first element. initData and updataUI pad the front of the list with blank
 * placeholder days, counted in wuXiaoNumber, so the first real day falls in the column given by
 * DateTools. Clicking a real day posts a ClickRiLiEvent. The event carries this page's position
 * and the day's index in the unpadded list.
 */
package com.lanlevan.myweather.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanlevan.myweather.R
import com.lanlevan.myweather.base.BaseFragment
import com.lanlevan.myweather.bean.ClickRiLiEvent
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.tools.DateTools
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_rili_child.*
import org.greenrobot.eventbus.EventBus

class RiLiChildFragment : BaseFragment() {

    private val mRiLiDateList = ArrayList<DayBean>()
    private var position = 0

    override fun initView(): Int = R.layout.fragment_rili_child

    /**
     * The given days are appended into this fragment's own list, and the fragment is returned so
     * it can be created and bound in one expression.
     */
    fun bind(position: Int, mRiLiDateList: ArrayList<DayBean>): RiLiChildFragment {
        this.mRiLiDateList.addAll(mRiLiDateList)
        this.position = position
        return this
    }

    override fun initData() {
        // Reset so the count reflects only the blanks inserted in this pass.
        wuXiaoNumber = 0
        // dateOfOne is the number of blank cells to insert ahead of the first day; with 3, three
        // blanks go in and the first real day lands at grid position 3, the fourth column.
        val dateOfOne = DateTools.getDateOfOneNumber(mRiLiDateList[0].time)

        // 在月初之前补充占位的无效日期
        if (dateOfOne > 0) {

            // The do-while sits inside the dateOfOne > 0 check, so it runs exactly dateOfOne times
            // and never once for zero.
            var i = 0
            do {
                i += 1
                wuXiaoNumber += 1
                // Blanks are identical, so inserting each at index 0 gives the same result as any
                // order.
                mRiLiDateList.add(
                    0, DayBean(
                        time = "",
                        tianqi = "",
                        wenDuMin = "",
                        wenDuMax = "",
                        tianqiTwo = "",
                        isWuXiaoDate = true
                    )
                )
            } while (i < dateOfOne)
        }

        val myDayAdapter = MyDayAdapter(mRiLiDateList)
        recyclerView15.adapter = myDayAdapter
        // Seven columns give one grid row per week.
        val layoutManager = GridLayoutManager(context, 7)
        recyclerView15.layoutManager = layoutManager
    }

    var wuXiaoNumber = 0

    /**
     * Repeats initData's padding on new data and then redraws, so it must be called only after the
     * view and adapter exist.
     */
    fun updataUI(list: ArrayList<DayBean>) {
        mRiLiDateList.clear()
        mRiLiDateList.addAll(list)
        wuXiaoNumber = 0
        val dateOfOne = DateTools.getDateOfOneNumber(mRiLiDateList[0].time)

        if (dateOfOne > 0) {

            var i = 0
            do {
                i += 1
                wuXiaoNumber += 1
                mRiLiDateList.add(
                    0, DayBean(
                        time = "",
                        tianqi = "",
                        wenDuMin = "",
                        wenDuMax = "",
                        tianqiTwo = "",
                        isWuXiaoDate = true
                    )
                )
            } while (i < dateOfOne)
        }
        recyclerView15.adapter?.notifyDataSetChanged()
    }


    inner class MyDayAdapter(data: List<DayBean>) :
        BaseQuickAdapter<DayBean, BaseViewHolder>(R.layout.item_rili, data) {
        /**
         * The cell is first hidden and unselected, so a recycled holder never shows the previous
         * day's state before it is filled.
         */
        override fun convert(helper: BaseViewHolder, item: DayBean) {
            helper.run {
                item.run {
                    val llAll = getView<LinearLayout>(R.id.llAll)
                    llAll.isSelected = false
                    llAll.visibility = View.INVISIBLE
                    if (!this.isWuXiaoDate) {
                        val imageId = CommonTools.getTianQiImage(this.tianqi)
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val daySdf = SimpleDateFormat("dd")
                        val dayMillis = TimeUtils.string2Millis(this.time, sdf)
                        var dayLabel = TimeUtils.millis2String(dayMillis, daySdf)
                        // Formatting now as yyyy-MM-dd and parsing it back yields the start of
                        // today, so days are compared by date, not by time of day.
                        val todayMillis = TimeUtils.string2Millis(TimeUtils.getNowString(sdf), sdf)
                        if (dayMillis < todayMillis) {
                            dayLabel = "昨天"
                        }
                        if (TimeUtils.isToday(dayMillis)) {
                            dayLabel = "今天"
                        }
                        // Days 01 to 09 drop the zero, so "07" becomes "7"; labels like "10" or
                        // "20" do not start with "0" and keep theirs.
                        if (dayLabel.startsWith("0")) {
                            dayLabel = dayLabel.replace("0", "")
                        }
                        helper.setText(R.id.tvDay, dayLabel)
                            .setText(R.id.tvWenDuMax, this.wenDuMax + "°")
                            .setText(R.id.tvWenDuMin, this.wenDuMin + "°")
                            .setImageResource(R.id.ivTianQi, imageId)
                            // A holder last bound to a blank cell had these four hidden.
                            .setVisible(R.id.tvDay, true)
                            .setVisible(R.id.tvWenDuMax, true)
                            .setVisible(R.id.tvWenDuMin, true)
                            .setVisible(R.id.ivTianQi, true)
                        llAll.visibility = View.VISIBLE

                        // The starting highlight comes from the item's isSelect; a click then
                        // flips only the view's selected state.
                        llAll.isSelected = this.isSelect
                        llAll.clickDelay {
                            llAll.isSelected = !llAll.isSelected
                            // The index is layoutPosition minus the blank count: with 3 blanks,
                            // tapping position 5 reports index 2, the third day in the list passed
                            // to bind or updataUI.
                            EventBus.getDefault().post(
                                ClickRiLiEvent(
                                    this@RiLiChildFragment.position,
                                    helper.layoutPosition - wuXiaoNumber
                                )
                            )
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the blank cell's space, so the real
                        // days stay in their weekday columns.
                        llAll.isSelected = false
                        llAll.visibility = View.INVISIBLE
                        helper.setVisible(R.id.tvDay, false)
                            .setVisible(R.id.tvWenDuMax, false)
                            .setVisible(R.id.tvWenDuMin, false)
                            .setVisible(R.id.ivTianQi, false)
                    }
                }
            }
        }
    }


}
