/*
 * Lets the user pick an address level by level (province, city, district, street, community)
 * across five AddressFragment pages in a ViewPager driven by a MagicIndicator tab strip.
 * Selections are held in addressMap, keyed by level index, which initView can seed from a JSON
 * "data" extra. A tab opens only when the level before it has an entry, and each page change calls
 * update on that page's fragment. The title bar's right button checks how many levels are set,
 * posts the map on EventBus with UPDATE_ADDRESS, and returns the joined names as the "address"
 * result.
 */
package com.obnoria.hyxad.activity.publish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.AreaBean
import com.obnoria.hyxad.fragment.publish.AddressFragment
import com.obnoria.hyxad.utils.GsonUtil
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.MyFragmentPagerAdapter
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_address_area.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.EventBus
import java.util.TreeMap

/**
 * @Description: 选择地址
 */
class AddressAreaActivity : BaseActivity(),IClickListener {
    override fun layoutID(): Int = R.layout.activity_address_area

    /**
     * Index of the current page, updated in onPageSelected; getTitleView uses it to pick each
     * tab's starting text color.
     */
    private var catePosition = 0
    private var commonNavigator: CommonNavigator? = null
    private var fragmentPagerAdapter: MyFragmentPagerAdapter? = null
    var perfectInfo: AreaBean?=null
    var fragmentList = ArrayList<Fragment>()

    /**
     * Tab titles in level order; their indices match the AddressFragment.newInstance arguments and
     * the addressMap keys.
     */
    private val cates = arrayListOf("省", "市", "区", "街道", "小区")
    /**
     * 1 requires at least three levels before confirming; any other value requires at least one.
     */
    private var type=0
    /**
     * A TreeMap, so iteration runs in ascending level order regardless of the order in which
     * levels were set.
     */
    var addressMap = TreeMap<Int, AreaBean>()

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.btnRightText -> {
                if(type==1){
                    // Only the number of entries is counted here, not which level keys are
                    // present.
                    if(addressMap.size<3){
                        ToastUtils.showShort("至少选择省市区")
                        return
                    }
                }else{
                    if(addressMap.size<1){
                        ToastUtils.showShort("至少选择省市区")
                        return
                    }
                }
                var address = ""
                LogUtils.e("====选的的地区===${addressMap.size}")
                // Names are joined in key order, each followed by a dash: levels 0, 1 and 2 named
                // A, B and C give "A-B-C-".
                addressMap.forEach { (_, area) ->
                    address += area.name+"-"
                }
                LogUtils.e("====选的的地区2222===${GsonUtils.toJson(addressMap)}")
                // Posted before resultData runs, so subscribers receive the map before this screen
                // finishes.
                EventBus.getDefault().post(MessageBean(CMD.UPDATE_ADDRESS,addressMap))
                resultData(address)
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        commonNavigator = CommonNavigator(this)
        // Adjust mode divides the strip width evenly among the five titles instead of letting the
        // strip scroll.
        commonNavigator!!.isAdjustMode = true
        type= intent.extras?.getInt("type") ?:0
        // An absent or empty extra yields a new empty map. Otherwise the JSON is parsed into a
        // level-keyed TreeMap, and the null check below keeps the default map if parsing returns
        // null.
        val data = intent.extras?.getSerializable("data") as String?
        val savedMap = if (!TextUtils.isEmpty(data)) GsonUtil.asEntity<TreeMap<Int, AreaBean>>(data) else TreeMap<Int, AreaBean>()
        if(savedMap!=null){
            addressMap=savedMap
        }
        fragmentList.add(AddressFragment.newInstance(0))
        fragmentList.add(AddressFragment.newInstance(1))
        fragmentList.add(AddressFragment.newInstance(2))
        fragmentList.add(AddressFragment.newInstance(3))
        fragmentList.add(AddressFragment.newInstance(4))
        fragmentPagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragmentList)
        val adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#999999")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#333333")
                colorTransitionPagerTitleView.textSize = 15f
                colorTransitionPagerTitleView.text = cates[index]
                 // This color is applied only when the view is created; later selection changes
                 // come from the title view's normalColor and selectedColor as ViewPagerHelper
                 // forwards page events.
                 if (index == catePosition) {
                    colorTransitionPagerTitleView.setTextColor(
                        ContextCompat.getColor(
                            this@AddressAreaActivity,
                            R.color.black_333
                        )
                    )
                } else {
                    colorTransitionPagerTitleView.setTextColor(
                        ContextCompat.getColor(
                            this@AddressAreaActivity,
                            R.color.black_999
                        )
                    )
                }
                colorTransitionPagerTitleView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // a later level can only be opened once the previous level is chosen
                        if(index>0){
                            // For example, tapping the district tab (index 2) opens it only if
                            // addressMap has key 1; otherwise the toast names the city level.
                            if(addressMap[index-1]!=null){
                               vPager.currentItem = index
                            }else{
                                ToastUtils.showShort("请选择${cates[index-1]}")
                            }
                        }else{
                            vPager.currentItem = index
                        }
                    }

                })
                return colorTransitionPagerTitleView
            }

            override fun getCount(): Int {
                return cates.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(ContextCompat.getColor(this@AddressAreaActivity,R.color.yellow))
                indicator.lineWidth = SizeUtils.dp2px(25f).toFloat()
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }
        }
        commonNavigator!!.adapter = adapter
        mTab.navigator = commonNavigator!!
        vPager.adapter = fragmentPagerAdapter
        // Links the tab strip to vPager's scroll and selection events so the indicator line and
        // title colors follow the current page.
        ViewPagerHelper.bind(mTab, vPager)

        vPager.setNoScroll(true)
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                catePosition = position
                // Every entry added above is an AddressFragment, so the cast holds, and update
                // receives the page index as the level.
                var fragment = fragmentList[position] as AddressFragment?
                if(fragment!=null){
                    fragment.update(position)
                }
            }
        })
    }
    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    //返回地址
    fun resultData(address: String) {
        // Compares the whole joined string. On a match the map is emptied and posted again, and an
        // empty address is returned.
        if (address.equals("不限")) {
            addressMap.clear()
            EventBus.getDefault().post(MessageBean(CMD.UPDATE_ADDRESS,addressMap))

            var intent = Intent()
            intent.putExtra("address", "")
            setResult(Activity.RESULT_OK, intent)
        } else {
            val intent = Intent()
            intent.putExtra("address", address)
            setResult(Activity.RESULT_OK, intent)
        }
        // Runs after setResult in both branches, so the caller receives the "address" extra with
        // RESULT_OK.
        finish()
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


}
