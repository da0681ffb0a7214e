/*
 * Shows a two-tab bill screen: a MagicIndicator tab strip above a ViewPager that holds two
 * BillFragment pages. initView creates the fragments and the navigator adapter, then binds the
 * strip to the pager. catePosition is the shared state: tab clicks and page-selection callbacks
 * write it, and title views read it when they are rebuilt, so the bold, dark title follows the
 * current page. The back button in titleView ends the activity through onClickView.
 */
package com.obnoria.hyxad.activity.personal.wallet

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.fragment.personal.BillFragment
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.MyFragmentPagerAdapter
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.utils.MyBarUtils
import android.graphics.Color
import android.graphics.Typeface
import kotlinx.android.synthetic.main.activity_bill.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class BillActivity : BaseActivity() , IClickListener {
    private var commonNavigator : CommonNavigator? = null
    /**
     * Index of the selected tab, 0 or 1. Each change is followed by notifyDataSetChanged so the
     * titles are rebuilt with the new styling.
     */
    var catePosition : Int = 0
    /**
     * Tab labels. The list size sets the tab count, and index i labels pager page i.
     */
    val cates = arrayListOf("收入","支出")
    private var fragmentPagerAdapter: MyFragmentPagerAdapter? = null
    private val fragmentList : ArrayList<Fragment> = ArrayList()
    var commonNavigatorAdapter : CommonNavigatorAdapter? = null

    override fun layoutID(): Int = R.layout.activity_bill

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
    }

    override fun initView() {
        MyBarUtils.setTitle(this,false,titleView)
        // With adjust mode on, the titles share the strip's width evenly instead of taking the
        // width of their text.
        commonNavigator = CommonNavigator(this)
        commonNavigator?.let {
            it.isAdjustMode = true
        }

        // Order matters: page 0 is BillFragment.newInstance(1) under the first label, and page 1
        // is newInstance(0) under the second.
        fragmentList.add(BillFragment.newInstance(1))
        fragmentList.add(BillFragment.newInstance(0))
        fragmentPagerAdapter = MyFragmentPagerAdapter(supportFragmentManager,fragmentList)

        commonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView?.let {
                    it.normalColor = Color.parseColor("#999999")
                    it.selectedColor = Color.parseColor("#333333")
                    it.textSize = 15F
                    it.text = cates[index]
                    // Styling is fixed only when the view is created. For example, with
                    // catePosition 1 the second title is bold and black_333, and the first is
                    // normal and black_999. That is why each selection refreshes the adapter.
                    if(index == catePosition){
                        it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        it.setTextColor(ContextCompat.getColor(this@BillActivity,R.color.black_333))
                    }else{
                        it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        it.setTextColor(ContextCompat.getColor(this@BillActivity,R.color.black_999))
                    }
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // If the page actually changes, onPageSelected below also runs and
                            // sets catePosition again.
                            vPager.currentItem = index
                            catePosition = index
                            commonNavigatorAdapter?.let {
                                it.notifyDataSetChanged()
                            }
                        }
                    })
                }
                return simplePagerTitleView
            }

            override fun getCount(): Int {
                return cates.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.let {
                    it.setColors(ContextCompat.getColor(this@BillActivity,R.color.yellow))
                    // 25dp is converted to pixels. MODE_EXACTLY keeps the line at this fixed width
                    // rather than the title's width.
                    it.lineWidth = SizeUtils.dp2px(25F).toFloat()
                    it.mode = LinePagerIndicator.MODE_EXACTLY
                }

                return indicator
            }
        }
        commonNavigator?.let {
            it.adapter = commonNavigatorAdapter
        }

        mTab.navigator = commonNavigator
        vPager.adapter = fragmentPagerAdapter
        // Forwards pager scroll events to the strip, so the indicator and the colour transitions
        // follow swipes.
        ViewPagerHelper.bind(mTab, vPager)
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Keeps catePosition in step with swipes, which bypass the title click listener.
            override fun onPageSelected(position: Int) {
                this@BillActivity.catePosition = position
                commonNavigatorAdapter?.let {
                    it.notifyDataSetChanged()
                }
            }
        })


    }

    override fun onClickView(view: View?) {
        // Only btnBack is handled; any other id is ignored.
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }
}
