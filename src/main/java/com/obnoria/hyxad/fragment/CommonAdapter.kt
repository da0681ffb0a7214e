package com.obnoria.hyxad.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.obnoria.hyxad.R
import kotlinx.android.synthetic.main.fragment_home.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Tab titles of HomeFragment, one per entry of cates; the title at catePosition is bold and dark.
 */
class CommonAdapter(private val fragment: HomeFragment) : CommonNavigatorAdapter() {

    override fun getCount(): Int {
        // Count comes from cates, so it must stay equal to the pager's fragment count.
        return fragment.cates.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.normalColor = Color.parseColor("#999999")
        titleView.selectedColor = Color.parseColor("#333333")
        titleView.textSize = 15f
        titleView.text = fragment.cates[index]
        // Titles are rebuilt only on notifyDataSetChanged, so catePosition must be updated before
        // each refresh.
        if (index == fragment.catePosition) {
            titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            titleView.setTextColor(ContextCompat.getColor(context, R.color.black_333))
        } else {
            titleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            titleView.setTextColor(ContextCompat.getColor(context, R.color.black_999))
        }
        // Tapping a title moves the pager; PageChangeListener then updates catePosition and
        // restyles the titles, as it does for a swipe.
        titleView.setOnClickListener {
            fragment.vPager.currentItem = index
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.setColors(ContextCompat.getColor(context, R.color.yellow))
        indicator.lineWidth = SizeUtils.dp2px(25f).toFloat()
        // MODE_EXACTLY keeps the line at the fixed 25dp width instead of the title's width.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        return indicator
    }
}
