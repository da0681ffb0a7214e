package com.obnoria.hyxad.fragment

import androidx.viewpager.widget.ViewPager

/**
 * Page changes of the home banner need no handling; the banner draws its own indicator.
 */
class BannerPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }
}
