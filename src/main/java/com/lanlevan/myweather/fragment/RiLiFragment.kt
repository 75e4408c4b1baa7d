/*
 * Builds twelve month pages of DayBeans for the current year, merges the stored forecast into them
 * and hands each page its list. A day tap arrives as ClickRiLiEvent, which moves the selection,
 * redraws only the affected pages, may change the background and loads that day's almanac.
 * updateCity rebuilds the day lists in place and re-feeds the same page fragments. initData must
 * run before the other methods, since they index fragments and monthList by page position.
 */
package com.lanlevan.myweather.fragment

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.R
import com.lanlevan.myweather.TabViewPagerAdapter
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.base.BaseFragment
import com.lanlevan.myweather.bean.BackChangedEvent
import com.lanlevan.myweather.bean.ClickRiLiEvent
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.bean.WanNianLiM
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.tools.DateTools
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_rili.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The calendar tab: one RiLiChildFragment page per month of the current year, days covered by the
 * stored 7-day forecast carry its weather; the selected day's almanac is shown below.
 */
class RiLiFragment : BaseFragment() {

    /**
     * Both lists are held by reference by the pager adapter, so they are cleared and refilled
     * rather than replaced.
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    // Unpadded days of each month page, index = page position.
    private val monthList = ArrayList<ArrayList<DayBean>>()
    /**
     * The year is fixed when the fragment is created. The calendar never shows another year.
     */
    private val year = TimeUtils.getNowString(SimpleDateFormat("yyyy"))
    /**
     * Survives readMonths, so a rebuilt month list keeps the selected day.
     */
    private var selectedTime = TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd"))

    override fun initView(): Int = R.layout.fragment_rili

    override fun initData() {
        tvCity.text = Constans.city
        fragments.clear()
        titles.clear()
        readMonths()
        var currentItem = 0
        for ((index, days) in monthList.withIndex()) {
            titles.add("")
            fragments.add(RiLiChildFragment().bind(index, days))
            // The page whose first day falls in this month opens first. Otherwise the pager opens
            // on January.
            if (DateTools.isCurrentMonth(days[0].time)) currentItem = index
        }
        viewPager.adapter = TabViewPagerAdapter(childFragmentManager, fragments, titles)
        // Every month page stays alive, so updataUI can reach any of them.
        viewPager.offscreenPageLimit = monthList.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                showMonth(position)
            }
        })
        viewPager.currentItem = currentItem
        // onPageSelected does not fire when the item is already current, for example index 0, so
        // the month title is set here directly.
        showMonth(currentItem)
        getWanNianLi(selectedTime)
    }

    /** Builds the days of every month of the year, with the forecast's weather and the selection. */
    private fun readMonths() {
        monthList.clear()
        val weatherList = CommonTools.get7DayBeanList()
        for (month in 1..12) {
            // Pads the month to two digits, so 3 gives "2024-03".
            val yueStr = year + "-" + (if (month < 10) "0$month" else "$month")
            val first = DateTools.getDateOnce(yueStr)
            val last = DateTools.getDateLast(yueStr)
            val days = ArrayList<DayBean>()
            // Reads the day part of "yyyy-MM-dd", so a last day of "2024-02-29" loops from 1 to
            // 29.
            for (day in first.substring(8).toInt()..last.substring(8).toInt()) {
                val time = yueStr + "-" + (if (day < 10) "0$day" else "$day")
                val bean = DayBean(time, "", "", "", "")
                // Matches only the date part of the forecast time. A day without a forecast keeps
                // empty weather strings.
                weatherList.firstOrNull { it.time.take(10) == time }?.let {
                    bean.tianqi = it.tianqi
                    bean.tianqiTwo = it.tianqiTwo
                    bean.wenDuMin = it.wenDuMin
                    bean.wenDuMax = it.wenDuMax
                }
                bean.isSelect = time == selectedTime
                days.add(bean)
            }
            monthList.add(days)
        }
    }

    private fun showMonth(position: Int) {
        tvMonth.text = year + "年" + (position + 1) + "月"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickRiLiMessage(message: ClickRiLiEvent) {
        // positionOne is the page index and positionTwo the index in that page's unpadded day
        // list.
        val bean = monthList[message.positionOne][message.positionTwo]
        for ((index, days) in monthList.withIndex()) {
            // Read before the flags are cleared. Only the page that held the old selection and the
            // page of the new one are redrawn.
            val wasSelected = days.any { it.isSelect }
            days.forEach { it.isSelect = it === bean }
            if (wasSelected || index == message.positionOne) {
                (fragments[index] as RiLiChildFragment).updataUI(days)
            }
        }
        selectedTime = bean.time
        // A day without forecast weather leaves the background as it is.
        if (bean.tianqi != "") {
            Constans.mDayBgUriStr = bean.tianqi
            EventBus.getDefault().post(BackChangedEvent())
        }
        getWanNianLi(bean.time)
    }

    /** Loads the almanac of [time] ("yyyy-MM-dd") and shows it. */
    private fun getWanNianLi(time: String) {
        // The service gets the date without leading zeros, so "2024-03-05" becomes "2024-3-5".
        val date = TimeUtils.millis2String(
            TimeUtils.string2Millis(time, SimpleDateFormat("yyyy-MM-dd")), SimpleDateFormat("yyyy-M-d")
        )
        val map = hashMapOf<String, Any>("key" to Constans.wanNianLiKey)
        mCompositeSubscription!!.add(retrofitService!!.getRiLiDataByUrl(map, BaseUrl.BASE_URL_OF_WANNIANLI + "date=" + date)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onNext(data: ResponseBody) {
                    val result = data.string()
                    // Fields are filled only when the reply passes the almanac status check. A
                    // failed request is only logged.
                    CommonTools.parsingReturnWanNianLiData(result, object : CommonTools.OnParsingReturnListener {
                        override fun onParsingSuccess() {
                            val wanNianLi = Gson().fromJson(result, WanNianLiM::class.java)
                            tvNongLi.text = wanNianLi.nongLi
                            tvYi.text = "宜：" + wanNianLi.yi
                            tvJi.text = "忌：" + wanNianLi.ji
                        }
                    })
                }

                override fun onCompleted() {
                }
            }))
    }

    /**
     * 更新城市
     */
    fun updateCity() {
        tvCity.text = Constans.city
        // The lists are rebuilt with new beans and the same page fragments. The selection is
        // restored from selectedTime.
        readMonths()
        for ((index, days) in monthList.withIndex()) {
            (fragments[index] as RiLiChildFragment).updataUI(days)
        }
    }
}
