/*
 * Shows a three-page pager of tool cards, with tab views whose selection follows the page, and
 * buttons that open the tutorial and settings screens or post a share event. It can also load one
 * native express banner ad into mExpressContainer. The ad path runs in order: initData creates
 * mTTAdNative, then loadExpressAd requests the ad. On load, the first ad is stored in mTTAd and
 * handed to bindAdListener, which attaches callbacks and calls render. A successful render puts
 * the ad view on screen, and onDestroy releases mTTAd.
 */
package com.lanlevan.myweather.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.JiaoChengActivity
import com.lanlevan.myweather.MyApp
import com.lanlevan.myweather.R
import com.lanlevan.myweather.TabViewPagerAdapter
import com.lanlevan.myweather.base.BaseFragment
import com.lanlevan.myweather.bean.FenXiangEvent
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.ui.SettingActivity
import kotlinx.android.synthetic.main.fragment_gongju.*
import org.greenrobot.eventbus.EventBus

class GongJuFragment : BaseFragment() {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    override fun initView(): Int = R.layout.fragment_gongju

    override fun initData() {

        // mTTAdNative is lateinit, so it must be assigned here before loadExpressAd runs below, or
        // the first access throws.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(MyApp.context)
        // Clearing first keeps a repeated initData from stacking duplicate pages onto the adapter.
        titles.clear()
        fragments.clear()

        // Titles and fragments are added in pairs so index i of one matches index i of the other;
        // the visible tab labels are the tvOne/tvTwo/tvThree views, not these strings.
        titles.add("")
        fragments.add(GongJuCardFragmentOne())
        titles.add("")
        fragments.add(GongJuCardFragmentTwo())
        titles.add("")
        fragments.add(GongJuCardFragmentThree())

        viewPager.adapter = TabViewPagerAdapter(childFragmentManager, fragments, titles)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Exactly one tab view is selected per page, so selecting page 1 leaves only tvTwo
            // selected.
            override fun onPageSelected(position: Int) {
                viewPager.requestLayout()
                tvOne.isSelected = position == 0
                tvTwo.isSelected = position == 1
                tvThree.isSelected = position == 2
            }
        })

        // The starting tab is marked by hand because onPageSelected is not fired for the page the
        // pager starts on.
        tvOne.isSelected = true
        viewPager.currentItem = 0

        tvCommit.clickDelay {
            startActivity(Intent(context, JiaoChengActivity::class.java))
        }
        tvSheZhi.clickDelay {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        // Sharing is handled by whichever EventBus subscriber receives FenXiangEvent, not by this
        // fragment.
        tvFenXiang.clickDelay {
            EventBus.getDefault().post(
                FenXiangEvent()
            )
        }

        // The ad is requested only when this flag equals "0"; otherwise mTTAd stays null.
        if (Constans.hindGuangGao == "0") {
            loadExpressAd()
        }

    }

    //广告加载开始
    private lateinit var mTTAdNative: TTAdNative
    /**
     * Holds the loaded ad so that render and onDestroy can reach it; it stays null until a load
     * succeeds.
     */
    private var mTTAd: TTNativeExpressAd? = null

    /**
     * 加载banner广告
     */
    private fun loadExpressAd() {
        val adSlot = AdSlot.Builder()
            .setCodeId("YOUR_AD_CODE_ID") //广告id
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(700f, 0f) //自适应高度
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()
        mTTAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            // Load errors are ignored, so the container simply stays empty.
            override fun onError(p0: Int, p1: String?) {

            }

            override fun onNativeExpressAdLoad(ttNativeExpressAds: MutableList<TTNativeExpressAd>?) {
                ttNativeExpressAds?.let {
                    // Only the first returned ad is used, matching the single-ad request in the
                    // slot.
                    mTTAd = it[0]
                    bindAdListener(mTTAd!!)
                }
            }
        })
    }

    /**
     * 设置广告的交互监听
     */
    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
            }

            override fun onAdShow(view: View, type: Int) {
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews()
                // Clearing before adding keeps at most one ad view in the container.
                mExpressContainer.addView(view)
            }
        })

        //dislike设置
        ad.setDislikeCallback(requireActivity(), object : TTAdDislike.DislikeInteractionCallback {
            override fun onCancel() {
            }

            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                // Dismissing the ad only removes its view; the ad object itself is released later
                // in onDestroy.
                mExpressContainer.removeAllViews()
            }

            override fun onShow() {
            }
        })

        // Render is called after both callbacks are attached, so onRenderSuccess can place the
        // view.
        mTTAd!!.render()

        // 只有下载类广告才需要下载监听
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        // Every download callback is empty, so download progress has no visible effect here.
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
            }

            override fun onInstalled(fileName: String, appName: String) {
            }
        })
    }

    override  fun onDestroy() {
        super.onDestroy()
        // The safe call covers the cases where the ad was never requested or failed to load.
        mTTAd?.destroy()
    }
}
