package com.lanlevan.myweather

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages over the caller's lists, held by reference: after the caller rebuilds them and calls
 * notifyDataSetChanged, pages whose fragment is no longer in the list are replaced.
 */
class TabViewPagerAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>
) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    override fun getItemPosition(obj: Any): Int =
        fragments.indexOf(obj).let { if (it < 0) POSITION_NONE else it }
}
