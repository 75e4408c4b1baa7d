/*
 * Pages through the saved city list on the home screen, one child fragment per city, and keeps the
 * city label and the shared background setting in step with the chosen page. initData wires the
 * add-city and share buttons to EventBus posts, adds the current location to the stored list,
 * builds the parallel cityList, fragments and titles lists, and attaches them to the adapter, tab
 * layout and circle indicator. updateCity and the city-change handler clear and refill those same
 * list instances, then call notifyDataSetChanged. Weather events store each city's skycon, and
 * update the background only for the visible page.
 */
package com.lanlevan.myweather.fragment

import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.R
import com.lanlevan.myweather.TabViewPagerAdapter
import com.lanlevan.myweather.base.BaseFragment
import com.lanlevan.myweather.bean.AddCityEvent
import com.lanlevan.myweather.bean.BackChangedEvent
import com.lanlevan.myweather.bean.CityChangeEvent
import com.lanlevan.myweather.bean.FenXiangEvent
import com.lanlevan.myweather.bean.MyCityM
import com.lanlevan.myweather.bean.TianQiChangedEvent
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.tools.CommonTools

import me.relex.circleindicator.CircleIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShouYeFragment : BaseFragment() {
    /**
     * fragments and titles stay index-aligned with cityList: entry i is the child page and an
     * empty tab title for cityList[i].
     */
    private var fragments: ArrayList<Fragment> = ArrayList()
    private var titles: ArrayList<String> = ArrayList()
    private val cityList: ArrayList<MyCityM> = ArrayList()

    override fun initView(): Int {
        return R.layout.fragment_shouye
    }

    override fun initData() {
        clickDelay(requireView().findViewById(R.id.tvAddCity)){
            EventBus.getDefault().post(AddCityEvent())
        }
        // Until a city name is known, the label shows a locating placeholder.
        if (Constans.city != "") {
            requireView().findViewById<TextView>(R.id.tvCity).text = Constans.city
        } else {
            requireView().findViewById<TextView>(R.id.tvCity).text = "定位中"
        }
        clickDelay(requireView().findViewById(R.id.ivFenXiang)){
            EventBus.getDefault().post(FenXiangEvent())
        }

        // Clearing first stops pages from being duplicated if initData runs again on the same
        // instance.
        cityList.clear()
        fragments.clear()
        titles.clear()
        CommonTools.addMyCityList(
            MyCityM(Constans.city, Constans.lng, Constans.lat), true
        )
        cityList.addAll(CommonTools.getMyCityList())
        // The index given to bind equals the page position, the same position onTianQiMessage and
        // onCityChangeEventMessage use to index cityList.
        for ((index, item) in cityList.withIndex()) {
            titles.add("")
            val shouYeChildFragment = ShouYeChildFragment().bind(index, item.lng, item.lat, item.name)
            fragments.add(shouYeChildFragment)
        }
        val tabViewPagerAdapter =
            TabViewPagerAdapter(childFragmentManager, fragments, titles)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = tabViewPagerAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // skycon may still be unset here if that city's TianQiChangedEvent has not arrived
            // yet.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<TextView>(R.id.tvCity).text = cityList[position].name
                Constans.shouYeBgUriStr = cityList[position].skycon
                EventBus.getDefault().post(BackChangedEvent())

            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(requireView().findViewById<ViewPager>(
            R.id.viewPager))
        val circleIndicator =
            requireView().findViewById<CircleIndicator>(R.id.circleIndicator)
        circleIndicator.setViewPager(requireView().findViewById(R.id.viewPager))
        // With this observer, the notifyDataSetChanged calls in updateCity and
        // onCityChangeEventMessage also redraw the indicator dots when the page count changes.
        tabViewPagerAdapter.registerDataSetObserver(circleIndicator.dataSetObserver)
    }

    /**
     * 更新城市
     */
    fun updateCity() {
            // Shows the located city and stores it in the list again, then rebuilds every page
            // from the stored list.
            requireView().findViewById<TextView>(R.id.tvCity).text = Constans.city
        CommonTools.addMyCityList(
            MyCityM(Constans.city, Constans.lng, Constans.lat), true
        )
        cityList.clear()
        fragments.clear()
        titles.clear()
        cityList.addAll(CommonTools.getMyCityList())
        for ((index, item) in cityList.withIndex()) {
            val shouYeChildFragment = ShouYeChildFragment().bind(index, item.lng, item.lat, item.name)
            fragments.add(shouYeChildFragment)
            titles.add("")
        }
        // The lists are refilled before this notify, so the adapter sees the new contents in one
        // pass.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter?.notifyDataSetChanged()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTianQiMessage(message: TianQiChangedEvent) {
        // A weather result changes the background only when its city is on screen. For example, an
        // event for position 2 while page 0 is shown only records cityList[2].skycon at the end.
        if (message.position == requireView().findViewById<ViewPager>(R.id.viewPager).currentItem) {
            requireView().findViewById<TextView>(R.id.tvCity).text = cityList[message.position].name
            Constans.shouYeBgUriStr = message.skycon
            EventBus.getDefault().post(BackChangedEvent())

        }
        // The skycon is stored for every position, so onPageSelected can use it when that page is
        // shown later.
        cityList[message.position].skycon = message.skycon
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCityChangeEventMessage(message: CityChangeEvent) {
        // When isChanged is false, the event is ignored.
        if (message.isChanged){
            cityList.clear()
            titles.clear()
            fragments.clear()
            cityList.addAll(CommonTools.getMyCityList())
            for ((index, item) in cityList.withIndex()) {
                titles.add("")
                val shouYeChildFragment = ShouYeChildFragment().bind(index, item.lng, item.lat, item.name)
                fragments.add(shouYeChildFragment)
            }
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter?.notifyDataSetChanged()
            // The label and background are set directly below because ViewPager reports no page
            // selection when message.position is already the current item.
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = message.position
            Constans.shouYeBgUriStr = cityList[message.position].skycon
            requireView().findViewById<TextView>(R.id.tvCity).text = cityList[message.position].name
            EventBus.getDefault().post(BackChangedEvent())

        }

    }
}
