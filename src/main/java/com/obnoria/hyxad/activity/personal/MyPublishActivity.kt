/*
 * Shows three pages in a ViewPager under a MagicIndicator tab strip, opening on the page whose
 * index arrives in the "index" extra. initView builds the fragments, the pager adapter and a
 * navigator adapter, then binds them. The navigator adapter styles each title from catePosition.
 * Tapping a title or swiping a page updates catePosition and calls notifyDataSetChanged, so the
 * titles are rebuilt with the new bold one. The companion instance points at this activity from
 * initView until onDestroy.
 */
package com.obnoria.hyxad.activity.personal

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SizeUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.fragment.publish.MyPublishFragment
import com.obnoria.hyxad.fragment.publish.SurveyFragment
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.MyFragmentPagerAdapter
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_my_publish.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MyPublishActivity : BaseActivity(), IClickListener {

    /**
     * Index of the selected tab, shared by getTitleView, the title click handler and
     * onPageSelected; it picks which title is drawn bold and dark.
     */
    private var catePosition = 0
    /**
     * Tab titles in page order: cates[i] labels fragmentList[i], and its size is the tab count
     * returned by getCount.
     */
    private val cates = arrayListOf("普通发布", "精准发布", "精准调研")
    private var commonNavigator: CommonNavigator? = null
    private val fragmentList = ArrayList<Fragment>()
    private var fragmentPagerAdapter: MyFragmentPagerAdapter? = null
    private var commonNavigatorAdapter: CommonNavigatorAdapter? = null

    companion object {
        /**
         * Set in initView and reset to null in onDestroy, so it is null before the first initView
         * and after destruction.
         */
        var instance: MyPublishActivity? = null
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack ->  finish()
        }
    }


    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        instance = this
        val extras = intent.extras
        // Falls back to 0 when there are no extras, and getInt also gives 0 when the key is
        // missing.
        catePosition = extras?.getInt("index") ?: 0
        commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the three titles across the strip's width instead of letting it
        // scroll.
        commonNavigator?.isAdjustMode = true
        // Page order here must match cates; the two MyPublishFragment pages differ only by the
        // argument passed to newInstance.
        fragmentList.add(MyPublishFragment.newInstance(0))
        fragmentList.add(MyPublishFragment.newInstance(1))
        fragmentList.add(SurveyFragment.newInstance(0))
        fragmentPagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragmentList)
        commonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(ContextCompat.getColor(this@MyPublishActivity, R.color.yellow))
                indicator.lineWidth = SizeUtils.dp2px(25f).toFloat()
                // MODE_EXACTLY draws the line at the fixed lineWidth (25dp converted to pixels),
                // not at the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.normalColor = Color.parseColor("#999999")
                titleView.selectedColor = Color.parseColor("#333333")
                titleView.textSize = 16f
                titleView.text = cates[index]
                // Bold and colour are set only when the view is created, so they move to another
                // tab only after notifyDataSetChanged rebuilds the titles.
                if (index == catePosition) {
                    titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    titleView.setTextColor(ContextCompat.getColor(this@MyPublishActivity, R.color.black_333))
                } else {
                    titleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    titleView.setTextColor(ContextCompat.getColor(this@MyPublishActivity, R.color.black_999))
                }
                // Setting currentItem to a different page also fires onPageSelected, which repeats
                // the same catePosition update.
                titleView.setOnClickListener {
                    vPager.currentItem = index
                    catePosition = index
                    commonNavigatorAdapter?.notifyDataSetChanged()
                }
                return titleView
            }

            override fun getCount(): Int {
                return cates.size
            }
        }
        commonNavigator?.adapter = commonNavigatorAdapter
        mTab.navigator = commonNavigator
        vPager.adapter = fragmentPagerAdapter
        // Forwards the pager's scroll events to the strip, so the line and the colour transition
        // follow swipes.
        ViewPagerHelper.bind(mTab, vPager);
        // Runs before the page listener is added, so this first jump does not reach
        // onPageSelected; the titles were already styled from catePosition.
        vPager.currentItem = catePosition
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the bold title in step with the page after a swipe.
            override fun onPageSelected(position: Int) {
                catePosition = position
                commonNavigatorAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    override fun layoutID(): Int {
        return R.layout.activity_my_publish
    }
}
