package com.obnoria.hyxad.activity.personal

import androidx.viewpager.widget.ViewPager

/**
 * Page changes of the picture banner need no handling; the banner draws its own number indicator.
 */
class BanPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }
}
