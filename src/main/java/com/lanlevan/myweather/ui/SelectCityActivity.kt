/*
 * Lets the user pick a city from a letter-grouped list, a grid of fixed hot cities, or a city
 * found by device location, then hands that city on. CommonTools.getCityList fills mDataList,
 * which CityAdapter shows as one row per letter group with a nested CityTwoAdapter list. A header
 * view holds two HotCityAdapter grids, fed by mHotList and mDingList. A tap either sets the global
 * Constans fields and starts MainActivity (when Constans.city is empty) or returns the city as an
 * activity result. SideBar letter touches scroll through smoothMoveToPosition. That may take two
 * steps, coordinated by mShouldScroll, mToPosition and the scroll listener.
 */
package com.lanlevan.myweather.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.MainActivity
import com.lanlevan.myweather.MyBaseDialog
import com.lanlevan.myweather.NoScrollRecyclerView
import com.lanlevan.myweather.R
import com.lanlevan.myweather.SideBar
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.bean.CityM
import com.lanlevan.myweather.tools.CommonTools
import com.lanlevan.myweather.tools.NormalDecoration

class SelectCityActivity : BaseActivity() {

    /**
     * One CityM per letter group. Adapter position p shows mDataList[p - 1], because the header
     * view takes position 0.
     */
    private val mDataList = ArrayList<CityM>()
    private val mHotList = ArrayList<CityM.AreaArrBean>()
    private val mDingList = ArrayList<CityM.AreaArrBean>()
    private lateinit var cityAdapter: CityAdapter
    private lateinit var recyclerViewHot: NoScrollRecyclerView
    private lateinit var recyclerViewDing: NoScrollRecyclerView
    /**
     * Time of the last back-press warning, compared against a 2000 ms window in onKeyDown.
     */
    private var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
        initView()
    }

    private fun initView() {
        // While no city has been chosen yet, the title-bar back only warns, so the first-run flow
        // cannot leave without a city.
        findViewById<LinearLayout>(R.id.iv_back_title).clickDelay {
            if (Constans.city.isEmpty()) {
                CommonTools.toastShort("请选择一个城市！")
                return@clickDelay
            }

            finish()
        }
        findViewById<TextView>(R.id.tv_title_title).text = "选择城市"

        mDataList.clear()
        mDataList.addAll(CommonTools.getCityList())

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // Position 0 is the header view with the hot and located grids, so it gets no letter
        // header. Position 3 shows mDataList[2].letter.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : NormalDecoration() {
            override fun getHeaderName(pos: Int): String? {
                return if (pos == 0) {
                    null
                } else mDataList[pos - 1].letter!!
            }
        })
        // The letter jump's second step: once the first scroll stops, move the group to the top.
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The flag is cleared before the call, so the second step runs once per jump
                // unless smoothMoveToPosition sets it again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mShouldScroll) {
                    mShouldScroll = false
                    smoothMoveToPosition(recyclerView, mToPosition)
                }
            }
        })
        cityAdapter = CityAdapter(mDataList)

        // addHeaderView shifts every letter group down one adapter position; the sidebar and
        // decoration offsets both rely on this.
        val head = View.inflate(this, R.layout.item_city_header, null)
        recyclerViewHot = head.findViewById(R.id.recyclerViewHot)
        recyclerViewDing = head.findViewById(R.id.recyclerViewDing)
        cityAdapter.addHeaderView(head)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = cityAdapter

        // Hot cities are built in code rather than read through CommonTools, so this grid always
        // shows the same ten entries.
        mHotList.add(CityM.AreaArrBean(110100, "B", "北京市", "北京", "116.405289", "39.904987", 2))
        mHotList.add(CityM.AreaArrBean(310100, "S", "上海市", "上海", "121.472641", "31.231707", 2))
        mHotList.add(CityM.AreaArrBean(440100, "G", "广州市", "广州", "113.28064", "23.125177", 2))
        mHotList.add(CityM.AreaArrBean(440300, "S", "深圳市", "深圳", "114.085945", "22.547001", 2))
        mHotList.add(CityM.AreaArrBean(510100, "C", "成都市", "成都", "104.065735", "30.659462", 2))
        mHotList.add(CityM.AreaArrBean(420100, "W", "武汉市", "武汉", "114.298569", "30.584354", 2))
        mHotList.add(CityM.AreaArrBean(120100, "T", "天津市", "天津", "117.190186", "39.125595", 2))
        mHotList.add(CityM.AreaArrBean(320100, "N", "南京市", "南京", "118.76741", "32.041546", 2))
        mHotList.add(CityM.AreaArrBean(330100, "H", "杭州市", "杭州", "120.15358", "30.287458", 2))
        mHotList.add(CityM.AreaArrBean(410100, "Z", "郑州市", "郑州", "113.665413", "34.757977", 2))
        // Three columns, so the ten hot cities fill four rows: 3 + 3 + 3 + 1.
        recyclerViewHot.layoutManager = GridLayoutManager(this, 3)
        recyclerViewHot.adapter = HotCityAdapter(mHotList)

        // The located grid starts with one placeholder whose name is the "点击定位" label.
        // HotCityAdapter checks that name to start locating, so the entry's other fields are never
        // used.
        mDingList.add(CityM.AreaArrBean(110100, "B", "点击定位", "北京", "116.405289", "39.904987", 2))
        recyclerViewDing.layoutManager = GridLayoutManager(this, 3)
        recyclerViewDing.adapter = HotCityAdapter(mDingList)

        // The SideBar passes the touched letter index, or -1 for none. Adding 1 skips the header,
        // so index 0 targets the row of mDataList[0].
        findViewById<SideBar>(R.id.sidebar).setOnTouchingLetterChangedListener{
            if (-1 != it) {
                // Clearing a pending second step stops an earlier unfinished jump from pulling the
                // list away from the new target.
                mShouldScroll = false
                smoothMoveToPosition(findViewById(R.id.recyclerView), it + 1);
            }
        }
    }

    /**
     * The newest location client, kept so a repeated tap or onDestroy can stop it.
     */
    private var locationClient: LocationClient? = null

    /**
     * Requests a location with address data so the result carries a city name. When a city
     * arrives, mDingList is replaced by CommonTools.getCityByName(city) and the grid is refreshed,
     * turning the placeholder into a selectable city. This client is then stopped. Results without
     * a city are ignored and the client keeps running.
     */
    @SuppressLint("CheckResult")
    fun getLocation() {
        // A client still waiting from an earlier tap is stopped; the newest one is stopped in
        // onDestroy if no city arrives before.
        locationClient?.stop()
        // The listener captures this local client, so the stop inside the callback ends this
        // request even if a later tap replaced locationClient.
        var mLocationClient = LocationClient(this).also { locationClient = it }
        var option = LocationClientOption()
        option.setIsNeedAddress(true)

        mLocationClient.setLocOption(option)
        var myListener: BDAbstractLocationListener = object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                location?.city?.let {
                    mDingList.clear()
                    mDingList.add(CommonTools.getCityByName(it))
                    recyclerViewDing.adapter!!.notifyDataSetChanged()

                    mLocationClient.stop()
                }
            }
        }
        // 注册定位监听
        mLocationClient.registerLocationListener(myListener)
        mLocationClient.start()
    }

    /**
     * Only while no city is set: the first back press warns and records the time, and a second
     * within 2000 ms finishes. Presses at 0 and 1500 ms finish. Presses at 0 and 2500 ms warn
     * twice. Once a city exists, back behaves normally.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && Constans.city.isEmpty()){
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(applicationContext, "请选择城市或再按一次退出程序",
                        Toast.LENGTH_SHORT).show()
                exitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a request still waiting for a city, so the listener is not called after the
        // activity is gone.
        locationClient?.stop()
    }

    /**
     * Target position kept for the second scroll step.
     */
    private var mToPosition: Int = 0

    /**
     * Set only when the target lay below the visible rows, and consumed by the scroll listener.
     */
    private var mShouldScroll: Boolean = false

    /**
     * Works from the currently laid-out children. With rows 5..12 visible, target 9 gives
     * movePosition 4 and scrolls by that child's top, bringing row 9 to the top. Target 2 scrolls
     * up until row 2 sits at the top. Target 20 scrolls until row 20 just appears at the bottom.
     * The listener then calls again, now taking the middle branch.
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))
        when {
            position < firstItem -> // 第一种可能:跳转位置在第一个可见位置之前，使用smoothScrollToPosition
                mRecyclerView.smoothScrollToPosition(position)
            position <= lastItem -> {
                // 第二种可能:跳转位置在第一个可见项之后，最后一个可见项之前
                val movePosition = position - firstItem
                // Guards getChildAt against an index outside the attached children.
                if (movePosition >= 0 && movePosition < mRecyclerView.childCount) {
                    val top = mRecyclerView.getChildAt(movePosition).top
                    mRecyclerView.smoothScrollBy(0, top)
                }
            }
            else -> {
                // 第三种可能:跳转位置在最后可见项之后，使用smoothScrollToPosition
                mRecyclerView.smoothScrollToPosition(position)
                mToPosition = position
                mShouldScroll = true
            }
        }
    }

    /**
     * Each bind sets the letter and gives the row a new vertical layout manager and CityTwoAdapter
     * over that group's areaArr.
     */
    inner class CityAdapter(data: List<CityM>) : BaseQuickAdapter<CityM, BaseViewHolder>(R.layout.item_select_city_one,data) {

        override fun convert(helper: BaseViewHolder, item: CityM) {
            helper.setText(R.id.tvZiMu, item.letter)

            if (item.areaArr!!.isNotEmpty()) {
                val recyclerView = helper.getView<NoScrollRecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(this@SelectCityActivity)
                recyclerView.adapter = CityTwoAdapter(item.areaArr!!)
            }
        }
    }

    /**
     * On a first-run pick (Constans.city empty), stores the name and the lat and lng as strings
     * globally and starts MainActivity. Otherwise it returns RESULT_OK with extras "cityName",
     * "lat" and "lng". Both paths finish this screen.
     */
    inner class CityTwoAdapter(data: List<CityM.AreaArrBean>) : BaseQuickAdapter<CityM.AreaArrBean, BaseViewHolder>(R.layout.item_select_city_two,data) {

        override fun convert(helper: BaseViewHolder, item: CityM.AreaArrBean) {
            helper.setText(R.id.tvName, item.name).setOnClickListener(R.id.tvName) {
                if (Constans.city.isEmpty()){
                    Constans.city = item.name.toString()
                    Constans.lat = item.lat.toString()
                    Constans.lng = item.lng.toString()
                    startActivity(Intent(this@SelectCityActivity, MainActivity::class.java))
                }else{
                    setResult(RESULT_OK, Intent().putExtra("cityName", item.name)
                            .putExtra("lat", item.lat).putExtra("lng", item.lng))
                }
                finish()
            }
        }
    }

    inner class HotCityAdapter(data: List<CityM.AreaArrBean>) : BaseQuickAdapter<CityM.AreaArrBean, BaseViewHolder>(R.layout.item_select_city_hot,data) {

        override fun convert(helper: BaseViewHolder, item: CityM.AreaArrBean) {
            helper.setText(R.id.tvName, item.name).setOnClickListener(R.id.tvName) {
                if (item.name == "点击定位"){
                    // Below API 23, location permission is granted at install time, so locating
                    // starts directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        getLocation()
                    } else {
                        val rxPermissions = RxPermissions(this@SelectCityActivity)
                        // Without fine location, a dialog explains first. Confirming requests fine
                        // and coarse together. requestEachCombined emits one combined result,
                        // which counts as granted only if both are granted.
                        if (!rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            val baseDialog = MyBaseDialog(this@SelectCityActivity)
                            baseDialog.setTitleText("开启定位权限")
                                    .setMessageText("若您不进行授权，我们将无法提供精准定位下的天气服务")
                                    .setOnDialogClickListener(object : MyBaseDialog.OnDialogClickListener {
                                        override fun onClick() {
                                            RxPermissions(this@SelectCityActivity).requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { permission ->
                                                if (permission.granted) {
                                                    getLocation()
                                                } else if (permission.shouldShowRequestPermissionRationale) {

                                                }
                                            }
                                        }
                                    }).show()
                        } else {
                            getLocation()
                        }
                    }
                } else{
                    //选择城市后
                    if (Constans.city.isEmpty()){
                        // Same first-run versus return-result choice as CityTwoAdapter, for a hot
                        // or located city.
                        Constans.city = item.name.toString()
                        Constans.lat = item.lat.toString()
                        Constans.lng = item.lng.toString()
                        startActivity(Intent(this@SelectCityActivity, MainActivity::class.java))
                    } else{
                        setResult(RESULT_OK, Intent().putExtra("cityName",item.name)
                                .putExtra("lat",item.lat).putExtra("lng",item.lng))
                    }
                    finish()
                }
            }
        }
    }
}
