/*
 * Builds the home screen: a banner carousel, a scrolling notice strip, an unread-message badge, a
 * row of three filter buttons and a four-page tab pager. initData sends three requests for message
 * counts, categories and home data. It then creates three popups whose selections rewrite the
 * labels in cateList and the fields of the shared baseParam, and hands baseParam to the current
 * info page through refreshData. Lists are kept in pairs (typeList/typeNameList,
 * banList/banImgList, noticeList/notices) so that one position picks the matching bean and label.
 * The response callbacks run asynchronously, so popups and clicks can fire before the lists are
 * filled.
 */
package com.obnoria.hyxad.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.obnoria.hyxad.MainActivity
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.WebActivity
import com.obnoria.hyxad.activity.msg.MessageActivity
import com.obnoria.hyxad.activity.msg.NoticeDetailActivity
import com.obnoria.hyxad.bean.BanBean
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.CategoryBean
import com.obnoria.hyxad.bean.HomeBean
import com.obnoria.hyxad.bean.NoticeBean
import com.obnoria.hyxad.fragment.home.HomeInfoFragment
import com.obnoria.hyxad.fragment.home.RankingFragment
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.popup.PopupSingleName
import com.obnoria.hyxad.popup.PopupTime
import com.obnoria.module.adapter.BaseNotEmptyRecyclerAdapter
import com.obnoria.module.adapter.MyFragmentPagerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.conf.BannerImageConf
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.ClickUtils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.fragment_home.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Also serves as the click listener for the message icon, notice strip, explain icon and share
 * icon, which are wired at the end of initData.
 */
class HomeFragment : BaseFragment(), IClickListener {

    /**
     * Screen size read in initData; popups use the full width and a third (filters) or a quarter
     * (time) of the height.
     */
    var wid = 0
    var hei = 0

    /**
     * Index into fragmentList of the page that receives filters; values of 3 and up mean the
     * ranking page, which refreshData skips.
     */
    var catePosition = 0
    var commonNavigator: CommonNavigator? = null
    private var fragmentList: ArrayList<Fragment> = ArrayList()
    private var fragmentPagerAdapter: MyFragmentPagerAdapter? = null
    /**
     * Labels of the three filter buttons: 0 category, 1 time, 2 amount; popup callbacks overwrite
     * an entry, then notify categoryAdapter so the button shows the choice.
     */
    val cateList = arrayListOf<String>("信息类别", "默认时间", "红包金额")
    var categoryAdapter: BaseNotEmptyRecyclerAdapter<String>? = null
    var popupSingleName: PopupSingleName? = null
    var popupPrice: PopupSingleName? = null
    var popupTime: PopupTime? = null
    /**
     * Parallel to typeNameList: position 0 is an empty CategoryBean paired with "不限", and each
     * later position holds the server category whose name sits at the same position.
     */
    private var typeList: ArrayList<CategoryBean> = ArrayList()
    var typeNameList: ArrayList<String> = ArrayList()

    /**
     * A position in this list is also the orderBy value sent in baseParam, for example position 2,
     * "金额从高到低", gives orderBy 2.
     */
    var priceNameList = arrayListOf("不限", "金额从低到高", "金额从高到低")
    var priceStatus = 0//0:不限 1:升序 2:降序

    /**
     * Titles shown by the notice scroller, kept in step with noticeList so the scroller's index
     * finds the full bean on click.
     */
    private var notices = ArrayList<String>()
    private var noticeList = ArrayList<NoticeBean>()
    /**
     * Four entries, one for each page added to fragmentList in initData.
     */
    val cates = arrayListOf("全部信息", "普通信息", "专属信息", "排行榜")
    var nextPosition = -1
    /**
     * Filter state shared by all three popup callbacks; each callback changes only its own fields,
     * so category, time and amount filters combine.
     */
    private var baseParam = BaseParam()

    override fun layoutID() = R.layout.fragment_home

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.imgMsg -> {
                startActivity(Intent(activity, MessageActivity::class.java))
            }
            R.id.tvNotice -> {
                // The scroller index is checked against noticeList because the list may be empty,
                // or shorter after a reload, and the index is -1 until the scroller's first tick.
                if (tvNotice.index in noticeList.indices) {
                    startActivity(
                        Intent(activity, NoticeDetailActivity::class.java)
                            .putExtra(
                                "content",
                                noticeList[tvNotice.index].content
                            )
                            .putExtra(
                                "title",
                                noticeList[tvNotice.index].title
                            )
                    )
                }
            }
            R.id.imgExplain -> {
                startActivity(
                    Intent(activity, WebActivity::class.java).putExtra(
                        "type",
                        4
                    )
                )
            }
            // Requires the host activity to be MainActivity, since the cast throws for any other
            // host.
            R.id.imgShare -> {
                //分享
                (activity as MainActivity).checkShare()
            }
        }
    }

    /**
     * Lays the three filter labels out in a single row of a three-column grid, with nested
     * scrolling and focus turned off on the list.
     */
    override fun initView() {
        MyBarUtils.setTitle(activity!!, true)

        rvCategory.isNestedScrollingEnabled = false
        rvCategory.layoutManager = GridLayoutManager(activity!!, 3)
        categoryAdapter =
            BaseNotEmptyRecyclerAdapter(cateList, R.layout.view_home_category_list, CategoryBindListener(this))
        rvCategory.adapter = categoryAdapter
        rvCategory.isFocusable = false
    }


    /**
     * When the fragment is shown again, only the banners are reloaded (false); the notice list and
     * scroller keep their earlier content.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            MyBarUtils.setTitle(activity!!, true)
            getHomeData(false)
        }
    }

    /**
     * Screen size must be read before the popups are built, because they are sized from wid and
     * hei.
     */
    override fun initData() {
        wid = ScreenUtils.getScreenWidth()
        hei = ScreenUtils.getScreenHeight()

        initBanner()
        getMsgNum()//获取通知数量接口
        categoryList()
        getHomeData(true)

        popupSingleName = PopupSingleName(activity!!, wid, hei / 3)
        popupSingleName?.setOnItemClickListener(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                t?.let {
                    // The "不限" entry resets the label and clears infoTypeId; any other position
                    // takes typeList[it], which matches typeNameList[it] because categoryList
                    // fills both lists together.
                    if (typeNameList[it] == "不限") {
                        cateList[0] = "信息类别"
                        categoryAdapter?.notifyDataSetChanged()
                        baseParam.infoTypeId = null
                        refreshData(nextPosition)
                    } else {
                        cateList[0] = typeList[it].name ?: ""
                        categoryAdapter?.notifyDataSetChanged()
                        baseParam.infoTypeId = typeList[it].id
                        refreshData(nextPosition)
                    }
                }
            }
        })

        popupPrice = PopupSingleName(activity!!, wid, hei / 3)
        popupPrice?.setOnItemClickListener(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                t?.let {
                    // "不限" sets both priceStatus and orderBy back to 0; any other position is
                    // stored as-is, so position 1 gives ascending order.
                    if (priceNameList[it] == "不限") {
                        cateList[2] = "红包金额"
                        categoryAdapter?.notifyDataSetChanged()
                        priceStatus = 0
                        baseParam.orderBy = 0
                        refreshData(nextPosition)
                    } else {
                        cateList[2] = priceNameList[it]
                        categoryAdapter?.notifyDataSetChanged()
                        priceStatus = it
                        baseParam.orderBy = it
                        refreshData(nextPosition)
                    }
                }
            }
        })
        popupTime = PopupTime(activity!!, wid, hei / 4)
        popupTime?.setOnItemClickListener(object : OnCallback<BaseParam> {
            override fun callback(t: BaseParam?) {
                // A null result resets the label, and because t?.minTime and t?.maxTime are then
                // null, both time bounds are cleared as well.
                if (t != null)
                    cateList[1] = "已选择"
                else
                    cateList[1] = "默认时间"
                categoryAdapter?.notifyDataSetChanged()
                baseParam.minTime = t?.minTime
                baseParam.maxTime = t?.maxTime
                refreshData(nextPosition)
            }
        })
        // Adding order fixes tab indices: 0 to 2 are info pages and 3 is ranking, which is what
        // the catePosition >= 3 guard in refreshData relies on.
        fragmentList.add(HomeInfoFragment.newInstance(0))
        fragmentList.add(HomeInfoFragment.newInstance(1))
        fragmentList.add(HomeInfoFragment.newInstance(2))
        fragmentList.add(RankingFragment.newInstance(0))

        // The pager's fragments are this fragment's children, so they go and come back with its view.
        fragmentPagerAdapter = MyFragmentPagerAdapter(childFragmentManager, fragmentList)
        commonNavigator = CommonNavigator(activity)
        commonNavigator?.setAdjustMode(true)
        commonNavigator?.setAdapter(CommonAdapter(this))
        mTab.setNavigator(commonNavigator)
        vPager.adapter = fragmentPagerAdapter

        // Binds the indicator to the pager so that swiping and tapping tabs stay in step.
        ViewPagerHelper.bind(mTab, vPager)
        vPager.addOnPageChangeListener(PageChangeListener(this))

        imgMsg.setOnClickListener(this)
        tvNotice.setOnClickListener(this)
        imgExplain.setOnClickListener(this)
        imgShare.setOnClickListener(this)
    }


    /**
     * Sends the accumulated baseParam to the info page at catePosition; the ranking page is not a
     * HomeInfoFragment, so without the guard the cast would throw.
     */
    fun refreshData(index: Int) {
        if (catePosition >= 3) return

        (fragmentList[catePosition] as HomeInfoFragment?)?.update(baseParam)
    }

    /**
     * Configures a carousel that plays automatically and changes image every 5000 ms.
     */
    private fun initBanner() {
        bannerHome.setBannerStyle(1)
        bannerHome.setImageLoader(BannerImageConf(1, 50F))
        bannerHome.setBannerAnimation(Transformer.Default)
        bannerHome.isAutoPlay(true)
        bannerHome.setDelayTime(5000)

        bannerHome.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // The banner opens only when ClickUtils.isFastClick2() returns true.
                if (ClickUtils.isFastClick2()) {
                    // Every banner type opens WebActivity with type 7 and that banner's content,
                    // found in banList at the carousel position.
                    when (banList[position].type) {
                        0 -> {
                            startActivity(
                                Intent(
                                    activity,
                                    WebActivity::class.java
                                ).putExtra(
                                    "type",
                                    7
                                ).putExtra("content", banList[position].content)
                            )
                        }
                        else -> {
                            startActivity(
                                Intent(
                                    activity,
                                    WebActivity::class.java
                                ).putExtra(
                                    "type",
                                    7
                                ).putExtra("content", banList[position].content)
                            )
                        }
                    }
                }
            }
        })

        bannerHome.setOnPageChangeListener(BannerPageChangeListener())
    }

    /**
     * banImgList holds the image URL for each entry of banList in the same order, so a carousel
     * position indexes banList directly.
     */
    private var banList = ArrayList<BanBean>()
    private var banImgList = ArrayList<String>()
    /**
     * Adds the four unread counts; for example, 2 + 0 + 1 + 0 shows "3" on the badge, while a
     * total of 0 hides it. A failed or unsuccessful response leaves the badge unchanged.
     */
    fun getMsgNum() {
        val sub = object : MyObservableSubscriber<ResultBean<NoticeBean>>() {
            override fun onSuccess(t: ResultBean<NoticeBean>) {
                if (t.isSuccess) {
                    t.data?.let {
                        val num = it.auditCount + it.platformCount + it.researchCount + it.sysCount
                        if (num > 0) {
                            tvMsgNum.visibility = View.VISIBLE
                            tvMsgNum.text = String.format("%s", num)
                        } else {
                            tvMsgNum.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onFailed(t: String?) {
            }
        }
        HttpRequest().send(IHttpManager.request().getMsgNum(), sub)
    }


    /**
     * On success, rebuilds both lists with the "不限" placeholder first; for example, server
     * categories A and B give names [不限, A, B] and beans [empty, A, B]. A failure keeps the
     * previous lists.
     */
    private fun categoryList() {
        val sub = object : MyObservableSubscriber<ResultBean<List<CategoryBean>?>>() {
            override fun onSuccess(t: ResultBean<List<CategoryBean>?>) {
                if (t.isSuccess) {
                    typeNameList.clear()
                    typeList.clear()
                    typeNameList.add("不限")
                    typeList.add(CategoryBean())

                    t.data?.let { list ->
                        for (bean in list) {
                            typeNameList.add(bean.name ?: "")
                            typeList.add(bean)
                        }
                    }

                }
            }

            override fun onFailed(t: String?) {
            }

        }
        HttpRequest().send(IHttpManager.request().categoryList(), sub)
    }

    /**
     * 刷新轮播图；isLoadNotice 为 true 时同时刷新公告列表
     * */
    private fun getHomeData(isLoadNotice: Boolean) {
        // Banners are replaced on every successful response, even when the list comes back empty.
        val sub = object : MyObservableSubscriber<ResultBean<HomeBean>>() {
            override fun onSuccess(t: ResultBean<HomeBean>) {
                if (t.isSuccess) {
                    banList.clear()
                    banImgList.clear()
                    t.data?.let {
                        it.banners?.let {
                            for (bean in it) {
                                this@HomeFragment.banList.add(bean)
                                this@HomeFragment.banImgList.add(bean.img ?: "")
                            }
                        }
                        bannerHome.setImages(banImgList)
                        bannerHome.start()
                        // When the new notice list is empty, noticeList is cleared but the
                        // scroller keeps its old titles, which is why the tvNotice click checks
                        // the index against noticeList.
                        if (isLoadNotice) {
                            noticeList.clear()
                            notices.clear()
                            it.notices?.let {
                                for (bean in it) {
                                    noticeList.add(bean)
                                    notices.add(bean.title ?: "")
                                }
                            }
                            //设置公告循环滚动
                            if (notices.isNotEmpty()) {
                                // Each title stays on screen for 5000 ms before the scroller moves
                                // on.
                                tvNotice.setResources(notices)
                                tvNotice.setTextStillTime(5000) //设置停留时长间隔
                            }
                        }
                    }
                }
            }

            override fun onFailed(t: String?) {
            }
        }
        HttpRequest().send(IHttpManager.request().getHomeData(), sub)
    }

}
