/*
 * Hosts three tool card fragments in a ViewPager, with three tab labels whose selected state
 * follows the current page. It also has a back button and a commit button that opens
 * JiaoChengActivity. onCreate builds the fragment and title lists and attaches them through
 * TabViewPagerAdapter, then registers the page listener before setting the initial tab.
 */
package com.lanlevan.myweather.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lanlevan.myweather.JiaoChengActivity
import com.lanlevan.myweather.R
import com.lanlevan.myweather.TabViewPagerAdapter
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.fragment.GongJuCardFragmentOne
import com.lanlevan.myweather.fragment.GongJuCardFragmentThree
import com.lanlevan.myweather.fragment.GongJuCardFragmentTwo
import kotlinx.android.synthetic.main.activity_gong_ju.*

class GongJuActivity : BaseActivity() {

    private val fragments = ArrayList<Fragment>()

    private val titles = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gong_ju)
        clickDelay(iv_back_title){
            finish()
        }
        tv_title_title.text = "添加插件"

        titles.clear()
        fragments.clear()


        // Titles stay empty because the labels are the separate tvOne/tvTwo/tvThree views; the two
        // lists must remain index-aligned for the adapter.
        titles.add("")
        fragments.add(GongJuCardFragmentOne())
        titles.add("")
        fragments.add(GongJuCardFragmentTwo())
        titles.add("")
        fragments.add(GongJuCardFragmentThree())
        viewPager.adapter = TabViewPagerAdapter(supportFragmentManager, fragments, titles)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Requests a new layout on every page change, then marks as selected only the
                // label matching position 0, 1 or 2.
                viewPager.requestLayout()
                tvOne.isSelected = position == 0
                tvTwo.isSelected = position == 1
                tvThree.isSelected = position == 2


            }

        })
        // Setting the pager to its current item does not fire onPageSelected, so the first label
        // is selected by hand to match page 0.
        tvOne.isSelected = true
        viewPager.currentItem = 0
        clickDelay(tvCommit){
            startActivity(Intent(this@GongJuActivity, JiaoChengActivity::class.java))
        }
    }


}
