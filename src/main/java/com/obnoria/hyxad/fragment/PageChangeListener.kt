package com.obnoria.hyxad.fragment

import androidx.viewpager.widget.ViewPager

/**
 * Follows the home pager: the selected page becomes catePosition (and nextPosition), its tab title
 * is restyled, and the page is reloaded with the current filters.
 */
class PageChangeListener(private val fragment: HomeFragment) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        fragment.catePosition = position
        fragment.nextPosition = position
        fragment.commonNavigator?.adapter?.notifyDataSetChanged()
        // refreshData returns at once for the ranking page, which takes no filters.
        fragment.refreshData(position)
    }
}
