/*
 * Shows the detail page for one item the user has published. The item's id comes from the
 * launching Intent; the page fetches that item from the server and fills itself in. initView
 * attaches three RecyclerView adapters and a tag flow adapter to list fields. initData seeds the
 * record list's header row and starts the request. A successful response goes to update, which
 * refills those lists in place, notifies the adapters, and switches sections on or off by file
 * type, expiry and audit state. When the append screen returns RESULT_OK on request code 1, the
 * same fetch runs again.
 */
package com.obnoria.hyxad.activity.personal

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseBean
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.hyxad.bean.EvaluateBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.custom.MyStandardGSYVideoPlayer
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.conf.BannerImageConf
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 我的发布详情
 */
class MyPublishDetailActivity : BaseActivity(), IClickListener {
    /**
     * Created only in video mode inside update, and released both there and in onDestroy. It stays
     * null in image mode, so onConfigurationChanged falls through to hiding the back button.
     */
    private var orientationUtils: OrientationUtils? = null

    //视频封面地址
    private var coverUrl = ""
    //视频地址
    private var videoUrl ="https://nie.v.netease.com/r/video/20190810/39d108cb-3a65-4036-a574-48dff2a8764e.mp4"
    //信息详情id
    private var informationId = ""
    //信息详情
    private var information: InformationBean? = null

    //Banner列表
    private var banList = arrayListOf<String>()
    //问卷列表
    var questionList = arrayListOf<QuestionBean>()
    /**
     * The bind callback reads questionList by position, so update must change that same list
     * object in place rather than assign a new one.
     */
    private var questionnaireAdapter: BaseRecyclerAdapter<QuestionBean>? = null

    /**
     * update fills this from the item's comment list, and the evaluate adapter binds rows from it
     * by index.
     */
    private var evaluateList = arrayListOf<EvaluateBean>()
    private var evaluateAdapter: BaseRecyclerAdapter<EvaluateBean>? = null


    /**
     * Index 0 always holds an empty BaseBean that the adapter draws as the column header row, so
     * real append records start at index 1.
     */
    private var recordList = arrayListOf<BaseBean>()
    private var recordAdapter: BaseRecyclerAdapter<BaseBean>? = null


    /**
     * This same list object is handed to MyTagAdapter's constructor, so clearing and refilling it
     * in update is what the tag layout shows after notifyDataChanged.
     */
    private val tagList = arrayListOf<ConditionBean>()
    //标签
    private var tagAdapter: MyTagAdapter? = null

    override fun layoutID(): Int {
        return R.layout.activity_my_publish_detail
    }

    /**
     * Handles the three click listeners that initData registers: back, append and more comments.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }

            R.id.btnAddRed -> {
                //追加
                val intent = Intent(this@MyPublishDetailActivity, AppendRedPacketActivity::class.java)
                val bundle = Bundle()
                // information stays null until the detail request has succeeded, so a tap before
                // then sends a null extra.
                bundle.putSerializable("data", information)
                intent.putExtras(bundle)
                // Request code 1 matches the branch in onActivityResult that reloads the detail.
                startActivityForResult(intent, 1)
            }

            // Passes type 1 and the loaded item's id, which is null if the detail has not arrived
            // yet.
            R.id.tvMoreEvaluate -> {
                //更多评价
                startActivity(Intent(this@MyPublishDetailActivity, EvaluateListActivity::class.java).putExtra("type", 1).putExtra("id", information?.id))
            }
        }
    }

    override fun initView() {
        val titleView = findViewById<TitleView>(R.id.titleView)
        MyBarUtils.setTitleRL(this, true, titleView)
        val bundle = intent.extras
        // With no extras or no "id" key, informationId falls back to an empty string and that
        // value is sent in the request.
        informationId = bundle?.getString("id") ?: ""

        val rvQuestion = findViewById<RecyclerView>(R.id.rvQuestion)
        rvQuestion.isNestedScrollingEnabled = false
        rvQuestion.layoutManager = LinearLayoutManager(this)
        questionnaireAdapter = BaseRecyclerAdapter(questionList, R.layout.view_questionnaire_list, object : BaseRecyclerAdapter.OnBindViewListener<QuestionBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                //问卷题目
                val tvQuestion = viewHolder.itemView.findViewById<TextView>(R.id.tvQuestion)
                // Numbers the questions from 1, so position 0 with title "Q" shows "1.Q".
                tvQuestion.text = String.format("%s.%s", position + 1, questionList[position].title)
            }
        })
        rvQuestion.adapter = questionnaireAdapter
        rvQuestion.isFocusable = false

        // The adapter starts over the still-empty tagList, and update fills it later.
        tagAdapter = MyTagAdapter()
        val flowLayout = findViewById<TagFlowLayout>(R.id.flowLayout)
        flowLayout.adapter = tagAdapter

        //评价
        val rvEvaluate = findViewById<RecyclerView>(R.id.rvEvaluate)
        rvEvaluate.isNestedScrollingEnabled = false
        rvEvaluate.layoutManager = LinearLayoutManager(this)
        evaluateAdapter = BaseRecyclerAdapter<EvaluateBean>(evaluateList, R.layout.view_evaluate_list, object : BaseRecyclerAdapter.OnBindViewListener<EvaluateBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                //内容详情
                val rlContent = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlContent)
                //回复内容
                val tvReply = viewHolder.itemView.findViewById<TextView>(R.id.tvReply)
                //昵称
                val tvNickname = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                //留言内容
                val tvContent = viewHolder.itemView.findViewById<TextView>(R.id.tvContent)
                //留言日期
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                //头像
                val imgHead = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgHead)
                //回复分割线
                val vSplit = viewHolder.itemView.findViewById<View>(R.id.vSplit)

                tvNickname.text = evaluateList[position].nickname
                ImageLoader.showImage(this@MyPublishDetailActivity, evaluateList[position].headImg,R.drawable.icon_sctx, imgHead)
                tvTime.text = evaluateList[position].createTime
                tvContent.text = evaluateList[position].content
                //评价数据回显
                if (!TextUtils.isEmpty(evaluateList[position].reply)) {
                    vSplit.visibility = View.VISIBLE
                    //有回复的内容
                    tvReply.visibility = View.VISIBLE
                    // These views are reused across rows, so the else branch must hide both views
                    // again, or a row with no reply would keep the previous row's reply.
                    AppUtils.setPartColor(this@MyPublishDetailActivity, tvReply, R.color.blue, "回复:" + evaluateList[position].reply, 0, 2)
                } else {
                    vSplit.visibility = View.GONE
                    tvReply.visibility = View.GONE
                }
            }
        })
        rvEvaluate.adapter = evaluateAdapter
        rvEvaluate.isFocusable = false


        //追加红包
        val rvRecord = findViewById<RecyclerView>(R.id.rvRecord)
        rvRecord.isNestedScrollingEnabled = false
        rvRecord.layoutManager = LinearLayoutManager(this)
        recordAdapter = BaseRecyclerAdapter(recordList, R.layout.view_append_red_packet_list, object : BaseRecyclerAdapter.OnBindViewListener<BaseBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                //追加红包日期
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                //追加红包数量
                val tvNum = viewHolder.itemView.findViewById<TextView>(R.id.tvNum)
                //追加红包总额
                val tvTotal = viewHolder.itemView.findViewById<TextView>(R.id.tvTotal)
                //第一行是标题,需要单独赋值
                if (position > 0) {
                    // Formats the total to two decimals, so 12.5 shows as "12.50".
                    tvTotal.text = String.format("%.2f", recordList[position].totalMoney)
                    tvNum.text = recordList[position].packetNum
                    tvTime.text = recordList[position].createTime
                    tvTotal.setTextColor(ContextCompat.getColor(this@MyPublishDetailActivity, R.color.red))
                } else {
                    tvTotal.text = "总额"
                    tvNum.text = "红包数量"
                    tvTime.text = "时间"
                    // The text color is set in both branches because RecyclerView reuses item
                    // views: without this line, a row recycled into the header slot would keep the
                    // red used for data rows.
                    tvTotal.setTextColor(ContextCompat.getColor(this@MyPublishDetailActivity, R.color.black_333))
                }
            }
        })
        rvRecord.adapter = recordAdapter
        rvRecord.isFocusable = false
    }

    /**
     * Runs once. The header placeholder is added before the request, so row 0 exists even if the
     * response carries no append records; update puts it back whenever it rebuilds the list.
     */
    override fun initData() {
        //在第一个位置添加一条数据,作为标题显示
        recordList.add(BaseBean())

        // The request is asynchronous, so the listeners below are registered before any response
        // arrives.
        getInformationDetail()
        //追加
        findViewById<Button>(R.id.btnAddRed).setOnClickListener(this)
        //更多
        findViewById<TextView>(R.id.tvMoreEvaluate).setOnClickListener(this)
        //返回
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * 初始化banner轮播图
     */
    private fun initBan() {
        // Reached from update every time an item in image mode loads, so a reload re-applies the
        // whole banner setup over the freshly filled banList. The 5000 delay is five seconds per
        // slide.
        findViewById<Banner>(R.id.banPics).setBannerStyle(BannerConfig.NUM_INDICATOR)//设置banner样式
        findViewById<Banner>(R.id.banPics).setImageLoader(BannerImageConf())//设置图片加载器
        findViewById<Banner>(R.id.banPics).setImages(banList)//设置图片集合
        findViewById<Banner>(R.id.banPics).setBannerAnimation(Transformer.Default)//设置banner动画效果
        findViewById<Banner>(R.id.banPics).isAutoPlay(true)//设置自动轮播
        findViewById<Banner>(R.id.banPics).setDelayTime(5000)//设置轮播时间
        findViewById<Banner>(R.id.banPics).setIndicatorGravity(BannerConfig.RIGHT)//设置指示器位置（当banner模式中有指示器时）
        //轮播图点击监听
        findViewById<Banner>(R.id.banPics).setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // Passes the tapped index together with the current shared banList.
                banJump2Pics(position, banList)
            }
        })
        findViewById<Banner>(R.id.banPics).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        //banner设置方法全部调用完毕时，最后调用
        findViewById<Banner>(R.id.banPics).start()
    }

    /**
     * Reads coverUrl and videoUrl, which update assigns just before calling this. The thumbnail
     * ImageView is created in code and handed to the builder, and build applies all options to the
     * player from the layout.
     */
    private fun initVideo() {
        val imageView = ImageView(this)
        ImageLoader.loadVideoImg(this, coverUrl, imageView)
        val gsyVideoOption = GSYVideoOptionBuilder()
        gsyVideoOption.setThumbImageView(imageView)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1f)
                .setGSYVideoProgressListener { _, _, _, _ -> }
                .build(findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer))
        //隐藏返回按钮
        findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).backButton.visibility = View.GONE
        // Replaces the player's own fullscreen handling with a direct window-fullscreen call made
        // with this activity.
        findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).fullscreenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //全屏
                findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).startWindowFullscreen(this@MyPublishDetailActivity, false, true)
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The back button is shown only when orientationUtils exists and reports landscape.
        // Every other case, including image mode, hides it.
        if (orientationUtils != null && orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //显示返回按钮
            findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).backButton.visibility = View.VISIBLE
        } else {
            //隐藏返回按钮
            findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).backButton.visibility = View.GONE
        }
    }

    /**
     * Pauses only when three things hold: the view has a current player, the process-wide
     * GSYVideoManager has a current player manager, and that manager is playing. Each null check
     * guards the next step.
     */
    override fun onPause() {
        super.onPause()
        if (findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).currentPlayer != null) {
            if (GSYVideoManager.instance().curPlayerManager != null) {
                val videoManager = GSYVideoManager.instance().curPlayerManager
                if (videoManager.isPlaying) {
                    findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).onVideoPause()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * orientationUtils is null in image mode, so the safe call skips the release there.
     */
    override fun onDestroy() {
        super.onDestroy()
        //销毁视频释放资源
        findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).release()
        orientationUtils?.releaseListener()
    }

    /**
     * 我的信息详情
     */
    private fun getInformationDetail() {
        // On success, data is stored and rendered only when the result flag is set and data is
        // non-null. Success with null data changes nothing. A failed flag shows the server
        // message, and onFailed shows the error text.
        HttpRequest<ResultBean<InformationBean>>().send(IHttpManager.request().myInformationDetail(informationId), object : MyObservableSubscriber<ResultBean<InformationBean>>(this) {
            override fun onSuccess(t: ResultBean<InformationBean>) {
                if (t.isSuccess) {
                    t.data?.let {
                        // Stored before rendering so the append and more-comments taps can use the
                        // loaded item.
                        information = it
                        update(it)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 刷新界面
     * @param informationBean InformationBean 详情对象
     */
    private fun update(informationBean: InformationBean) {
        //视频(不为0的时候显示视频)
        if (informationBean.fileType != 0) {
            //隐藏图片
            findViewById<Banner>(R.id.banPics).visibility = View.GONE
            //视频
            findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).visibility = View.VISIBLE

            // Drops the previous instance's listener first, so a reload after an append does not
            // leave an older OrientationUtils attached to the player.
            orientationUtils?.releaseListener()
            orientationUtils = OrientationUtils(this, findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer))
            //封面
            coverUrl = "https://media.example/" + informationBean.imgCover
            // Like the cover path just above, the file path is appended to a fixed base URL,
            // replacing the field defaults before initVideo reads them.
            videoUrl = "https://media.example/" + informationBean.file
            initVideo()

        } else {

            //显示图片
            findViewById<Banner>(R.id.banPics).visibility = View.VISIBLE
            //隐藏视频
            findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).visibility = View.GONE
            // Cleared first so a reload does not append the same images twice. If splitToList
            // returns null, banList stays empty and the banner starts with no images.
            banList.clear()
            ImageUrlSplit.splitToList(informationBean.file)?.let {
                banList.addAll(it)
            }
            // Unlike video mode, image mode never creates orientationUtils, so that field keeps
            // whatever value it already had.
            initBan()
        }

        //头像
        ImageLoader.showImage(this, informationBean.headImg,R.drawable.icon_sctx, findViewById<RoundedImageView>(R.id.imgHead))
        //昵称
        findViewById<TextView>(R.id.tvNickname).text = informationBean.nickname
        //发布时间(截短)
        findViewById<TextView>(R.id.tvTime).text = AppUtils.splitTime(informationBean.createTime)
        //价格
        findViewById<TextView>(R.id.tvPrice).text = String.format("%.2f", informationBean.packetMoney)
        //包数/总数
        findViewById<TextView>(R.id.tvRedPacket).text = String.format("%s/%s", informationBean.packetRestNum, informationBean.packetTotalNum)
        //信息标题
        findViewById<TextView>(R.id.tvInfoTitle).text = informationBean.title
        //已到期
        if (informationBean.expireState == 1) {
            //到期日期
            findViewById<TextView>(R.id.tvEndTime).text = String.format("%s", "已截止")
            //到期日期
            findViewById<TextView>(R.id.tvEndTime2).text = String.format("%s", "已截止")
            // An expired item skips the audit-state switch entirely, so tvStatus, linCondition,
            // linCon and rlAppend keep whatever visibility they already had.
            findViewById<LinearLayout>(R.id.linBottom).visibility = View.GONE
        } else {
            //到期日期
            findViewById<TextView>(R.id.tvEndTime).text = String.format("截止日期:%s", AppUtils.splitTime(informationBean.expireTime))
            //到期日期
            findViewById<TextView>(R.id.tvEndTime2).text = String.format("截止日期:%s", AppUtils.splitTime(informationBean.expireTime))
            // auditState 0 shows "审核中" and hides the conditions and bottom bar. State 1 shows
            // linCon, the bottom bar and rlAppend. State 2 hides the status, linCon and rlAppend.
            // Any other value leaves all of these unchanged.
            when (informationBean.auditState) {
                0 -> {
                    findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvStatus).text = "审核中"
                    //隐藏条件
                    findViewById<LinearLayout>(R.id.linCondition).visibility = View.GONE
                    //隐藏底部栏
                    findViewById<LinearLayout>(R.id.linBottom).visibility = View.GONE
                }
                1 -> {
                    //设置可见
                    findViewById<LinearLayout>(R.id.linCon).visibility = View.VISIBLE
                    //显示底部栏
                    if (informationBean.expireState != 1) {
                        findViewById<LinearLayout>(R.id.linBottom).visibility = View.VISIBLE
                    }
                    //显示追加按钮
                    findViewById<RelativeLayout>(R.id.rlAppend).visibility = View.VISIBLE
                    // A type of 0 means no targeting conditions are shown; every other type shows
                    // them along with the share count.
                    if (informationBean.type == 0) {
                        findViewById<LinearLayout>(R.id.linCondition).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                        // For example, matchingNum 5 shows "总共分享5人".
                        findViewById<TextView>(R.id.tvStatus).text = String.format("总共分享%s人", informationBean.matchingNum)
                        //显示条件
                        findViewById<LinearLayout>(R.id.linCondition).visibility = View.VISIBLE
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                    // Same condition rule as state 1, but here the status text is hidden instead
                    // of showing the share count.
                    if (informationBean.type == 0) {
                        findViewById<LinearLayout>(R.id.linCondition).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.linCondition).visibility = View.VISIBLE
                    }
                    //显示底部栏
                    if (informationBean.expireState != 1) {
                        findViewById<LinearLayout>(R.id.linBottom).visibility = View.VISIBLE
                    }
                    // Contrast with state 1: here the linCon block and the append area are hidden.
                    findViewById<LinearLayout>(R.id.linCon).visibility = View.GONE
                    //隐藏追加按钮
                    findViewById<RelativeLayout>(R.id.rlAppend).visibility = View.GONE
                }
            }
        }

        findViewById<TextView>(R.id.tvContent).text = informationBean.content
        //信息类型
        findViewById<TextView>(R.id.tvInfoType).text = informationBean.infoTypeName
        // When accurateVo is null, the age, sex, job, address and tag views are left as they were.
        if (informationBean.accurateVo != null) {
            // An empty value or "0" means no limit, so ageMin "18" with ageMax "0" shows "18" and
            // "不限".
            if (!TextUtils.isEmpty(informationBean.accurateVo?.ageMin) && "0" != informationBean.accurateVo?.ageMin) {
                findViewById<TextView>(R.id.tvStartAge).text = informationBean.accurateVo?.ageMin
            } else {
                findViewById<TextView>(R.id.tvStartAge).text = "不限"
            }
            if (!TextUtils.isEmpty(informationBean.accurateVo?.ageMax) && "0" != informationBean.accurateVo?.ageMax) {
                findViewById<TextView>(R.id.tvEndAge).text = informationBean.accurateVo?.ageMax
            } else {
                findViewById<TextView>(R.id.tvEndAge).text = "不限"
            }
            // "1" maps to 男 and "0" to 女. Any other value, null included, shows 全部.
            if ("1" == informationBean.accurateVo?.sex) {
                findViewById<TextView>(R.id.tvSex).text = "男"
            } else if ("0" == informationBean.accurateVo?.sex) {
                findViewById<TextView>(R.id.tvSex).text = "女"
            } else {
                findViewById<TextView>(R.id.tvSex).text = "全部"
            }
            findViewById<TextView>(R.id.tvJob).text = informationBean.accurateVo?.industryName
            findViewById<TextView>(R.id.tvAddress).text = informationBean.accurateVo?.address
            // A null conditions list leaves the previous tags in place. Otherwise the shared
            // tagList is replaced and the flow layout redrawn.
            informationBean.accurateVo?.conditions?.let {
                tagList.clear()
                tagList.addAll(it)
                tagAdapter?.notifyDataChanged()
            }
        }

        // A null question list leaves the previous questions showing. A non-null one replaces
        // them.
        if (informationBean.questionVos != null) {
            questionList.clear()
            questionList.addAll(informationBean.questionVos!!)
            questionnaireAdapter?.notifyDataSetChanged()
        }
        // Only an empty, non-null comment list hides the section. A null list shows the section
        // but keeps the comments already in evaluateList.
        if (informationBean.commentApiVos != null && informationBean.commentApiVos!!.isEmpty()) {
            findViewById<LinearLayout>(R.id.linEvaluate).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.linEvaluate).visibility = View.VISIBLE
            if (informationBean.commentApiVos != null) {
                evaluateList.clear()
                evaluateList.addAll(informationBean.commentApiVos!!)
                evaluateAdapter?.notifyDataSetChanged()
            }
        }

        // This runs after the audit switch, so an empty append list hides rlAppend even when
        // auditState 1 made it visible. A null list keeps the switch's choice.
        if (informationBean.appends != null && informationBean.appends!!.isEmpty()) {
            findViewById<RelativeLayout>(R.id.rlAppend).visibility = View.GONE
        } else {
            if (informationBean.appends != null) {
                recordList.clear()
                // The header placeholder goes back in first, so two append records give three
                // rows, with the header at index 0.
                recordList.add(BaseBean())
                recordList.addAll(informationBean.appends!!)
                recordAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 标签
     */
    inner class MyTagAdapter : TagAdapter<ConditionBean>(tagList) {
        /**
         * Draws each condition as a read-only tag with the delete icon hidden. For example,
         * conditionName "学历" and conditionItemName "本科" show "学历:本科".
         */
        override fun getView(parent: FlowLayout, position: Int, t: ConditionBean): View {
            val view = LayoutInflater.from(this@MyPublishDetailActivity).inflate(R.layout.view_personal_tag_list, parent, false)
            val tvTag = view.findViewById<TextView>(R.id.tvTag)
            val delImageView = view.findViewById<ImageView>(R.id.imgDel)
            delImageView.visibility = View.GONE
            tvTag.setBackgroundResource(R.drawable.bg_arc_yellow_20)
            tvTag.setTextColor(ContextCompat.getColor(this@MyPublishDetailActivity, R.color.white))
            tvTag.text = String.format("%s:%s", tagList[position].conditionName, tagList[position].conditionItemName)
            delImageView.setOnClickListener { }
            return view
        }
    }

    /**
     * Only request code 1 with RESULT_OK fetches again. A cancelled append leaves the page as it
     * is, while a successful one runs update, which rebuilds the lists and sets up the video or
     * banner again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> if (RESULT_OK == resultCode) {
                getInformationDetail()
            }
        }
    }
}
