/*
 * Loads one survey item by the id passed in the intent and shows it. The item may appear as a
 * video player or an image banner, with its audit status, red packet figures, questions, targeting
 * filters, condition tags, comments and red packet append records. initView creates adapters that
 * wrap the list fields, and initData sends the request. On success, getSurveyDetail stores the
 * bean in information and calls update, which refills those lists in place and notifies the
 * adapters. Coming back from the add-red-packet screen with RESULT_OK under request code 1 fetches
 * the detail again, and the video player is paused in onPause and released in onDestroy.
 */
package com.obnoria.hyxad.activity.personal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.publish.NoOpClickListener
import com.obnoria.hyxad.bean.BaseBean
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.hyxad.bean.EvaluateBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.conf.BannerImageConf
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_exact_survey_detail.*

@SuppressLint("SetTextI18n")
class ExactSurveyDetailActivity : BaseActivity(), IClickListener {

    // update overwrites this with a prefixed path before it calls initVideo, so the player is
    // built from the item's own file.
    private var videoUrl = "https://nie.v.netease.com/r/video/20190810/39d108cb-3a65-4036-a574-48dff2a8764e.mp4"
    private var coverUrl = ""

    // Read from the "id" extra in initView, or left empty when the extra is missing, and sent
    // unchanged in every detail request.
    private var surveyId = ""
    // Stays null until a video item arrives. update releases the previous instance's listener
    // before making a new one, so repeated loads do not leave old listeners behind.
    private var orientationUtils: OrientationUtils? = null

    // The adapter created in initView keeps this exact list, so it and the other list fields are
    // cleared and refilled in place rather than reassigned.
    var questionList = ArrayList<QuestionBean>()
    private val banList = ArrayList<String>()          //图片
    private var evaluateList = ArrayList<EvaluateBean>()     //评论
    // Index 0 always holds an empty BaseBean that the record adapter draws as the header row, so
    // real records start at index 1.
    private var recordList = ArrayList<BaseBean>()     //记录
    private val tagList = ArrayList<ConditionBean>()

    private var questionnaireAdapter: BaseRecyclerAdapter<QuestionBean>? = null
    private var evaluateAdapter: BaseRecyclerAdapter<EvaluateBean>? = null
    private var recordAdapter: BaseRecyclerAdapter<BaseBean>? = null
    private var tagAdapter: MyTagAdapter? = null

    // Null until the first successful load. Clicks before that send null as the "data" extra and
    // as the "id" extra.
    private var information: InformationBean? = null

    override fun layoutID(): Int {
        return R.layout.activity_exact_survey_detail
    }

    // Receives clicks from the three views that initData registers with this activity as listener.
    override fun onClickView(view: View?) {
        when (view?.id) {
            //返回
            R.id.btnBack -> finish()
            //添加红包
            R.id.btnAddRed -> {
                val intent = Intent(this, AppendRedPacketActivity::class.java)
                val bundle = Bundle().apply {
                    putSerializable("data", information)
                }
                // Request code 1 is the value onActivityResult checks before it reloads the
                // detail.
                startActivityForResult(intent.putExtras(bundle), 1)
            }
            //查看更多评论
            R.id.tvMoreEvaluate ->
                startActivity(Intent(this, EvaluateListActivity::class.java).putExtra("type", 1).putExtra("id", information?.id))
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        // An empty string is used when the extra is absent, so surveyId is never null.
        surveyId = intent.extras?.getString("id") ?: ""
        //问卷列表
        rvQuestion.isNestedScrollingEnabled = false
        rvQuestion.layoutManager = LinearLayoutManager(this)
        // Binds question rows through QuestionBindListener, which gets this activity as its
        // argument.
        questionnaireAdapter = BaseRecyclerAdapter(questionList, R.layout.view_questionnaire_list,
                QuestionBindListener(this))
        rvQuestion.adapter = questionnaireAdapter
        rvQuestion.isFocusable = false
        //评论列表
        rvEvaluate.isNestedScrollingEnabled = false
        rvEvaluate.layoutManager = LinearLayoutManager(this)
        //追加记录列表
        rvRecord.isNestedScrollingEnabled = false
        rvRecord.layoutManager = LinearLayoutManager(this)

        evaluateAdapter = BaseRecyclerAdapter(evaluateList, R.layout.view_evaluate_list,
                object : BaseRecyclerAdapter.OnBindViewListener<EvaluateBean> {
                    override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                        val rlContent = holder.itemView.findViewById<RelativeLayout>(R.id.rlContent)
                        val tvReply = holder.itemView.findViewById<TextView>(R.id.tvReply)
                        val tvNickname = holder.itemView.findViewById<TextView>(R.id.tvNickname)
                        val tvContent = holder.itemView.findViewById<TextView>(R.id.tvContent)
                        val tvTime = holder.itemView.findViewById<TextView>(R.id.tvTime)
                        val imgHead = holder.itemView.findViewById<RoundedImageView>(R.id.imgHead)
                        val vSplit = holder.itemView.findViewById<View>(R.id.vSplit)
                        tvNickname.text = evaluateList[position].nickname
                        ImageLoader.showImage(this@ExactSurveyDetailActivity, evaluateList[position].headImg, R.drawable.icon_sctx, imgHead)
                        tvTime.text = evaluateList[position].createTime
                        tvContent.text = evaluateList[position].content
                        // Visibility is set in both branches because recycled row views keep
                        // whatever state an earlier row left. The separator and the reply are
                        // shown or hidden together.
                        if (!TextUtils.isEmpty(evaluateList[position].reply)) {
                            vSplit.visibility = View.VISIBLE
                            tvReply.visibility = View.VISIBLE
                            val text = "回复:" + evaluateList[position].reply
                            // The range 0 to 2 passed here lines up with the two-character label
                            // in front of the colon, so the reply body keeps its normal colour.
                            AppUtils.setPartColor(this@ExactSurveyDetailActivity, tvReply, R.color.blue, text, 0, 2)
                        } else {
                            vSplit.visibility = View.GONE
                            tvReply.visibility = View.GONE
                        }
                    }
                })
        rvEvaluate.adapter = evaluateAdapter
        rvEvaluate.isFocusable = false
        //追加记录
        recordAdapter = BaseRecyclerAdapter(recordList, R.layout.view_append_red_packet_list, object : BaseRecyclerAdapter.OnBindViewListener<BaseBean> {
            override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                val tvTime = holder.itemView.findViewById<TextView>(R.id.tvTime)
                val tvNum = holder.itemView.findViewById<TextView>(R.id.tvNum)
                val tvTotal = holder.itemView.findViewById<TextView>(R.id.tvTotal)
                // Row 0 is the placeholder header that update inserts. With two append records
                // there are three rows: headings at 0 and data at 1 and 2. Text colour is reset in
                // both branches for the same recycling reason as above.
                if (position > 0) {
                    // Two decimals in the default locale, so a totalMoney of 12.5 shows as
                    // "12.50".
                    tvTotal.text = String.format("%.2f", recordList[position].totalMoney)
                    tvNum.text = recordList[position].packetNum
                    tvTime.text = recordList[position].createTime
                    tvTotal.setTextColor(ContextCompat.getColor(this@ExactSurveyDetailActivity, R.color.red))
                } else {
                    //表头
                    tvTotal.text = "总额"
                    tvNum.text = "红包数量"
                    tvTime.text = "时间"
                    tvTotal.setTextColor(ContextCompat.getColor(this@ExactSurveyDetailActivity, R.color.black_333))
                }
            }
        })
        rvRecord.adapter = recordAdapter
        rvRecord.isFocusable = false
        //标签
        tagAdapter = MyTagAdapter()
        flowLayout.adapter = tagAdapter
    }

    // Listeners are registered after the request is sent, but the response arrives asynchronously,
    // so taps can come before information is set.
    override fun initData() {
        getSurveyDetail()
        btnAddRed.setOnClickListener(this)
        tvMoreEvaluate.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    // Called after banList has been refilled. It configures a numeric indicator and a 5000 ms
    // auto-play, and a tap passes the tapped index and the same list to banJump2Pics.
    private fun initBan() {
        banPics.setBannerStyle(BannerConfig.NUM_INDICATOR)
        banPics.setImageLoader(BannerImageConf())
        banPics.setImages(banList)
        banPics.setBannerAnimation(Transformer.Default)
        banPics.isAutoPlay(true)
        banPics.setDelayTime(5000)
        banPics.setIndicatorGravity(BannerConfig.RIGHT)
        banPics.setOnBannerListener {
            banJump2Pics(it, banList)
        }
        banPics.setOnPageChangeListener(BanPageChangeListener())
        banPics.start()
    }

    // Loads coverUrl into a new ImageView used as the thumbnail, then builds the player options
    // onto gsyPlayer with the current videoUrl. It runs again on each video load, so the latest
    // URLs replace the earlier ones.
    private fun initVideo() {
        val imageView = ImageView(this)
        ImageLoader.loadVideoImg(this, coverUrl, imageView)
        GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(videoUrl)                                                     //设置播放url
                .setCacheWithPlay(true)                                              //是否边播放边缓存
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)                                        //全屏动画
                .setNeedLockFull(true)
                .setSeekRatio(1f)
                .setGSYVideoProgressListener(VideoProgressListener)
                .build(gsyPlayer)
        //非全屏部分返回键
        gsyPlayer.backButton.visibility = View.GONE
        //全屏
        gsyPlayer.fullscreenButton.setOnClickListener {
            // The fullscreen button is given its own listener that opens the player in a
            // window-level fullscreen view.
            gsyPlayer.startWindowFullscreen(this, false, true)
        }
    }

    // The back button inside the player is only useful in landscape. Until orientationUtils exists
    // the comparison fails and the button stays hidden.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 横屏时显示返回键
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            gsyPlayer.backButton.visibility = View.VISIBLE
        } else {
            gsyPlayer.backButton.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // GSYVideoManager holds the library-wide player manager, so the pause only happens when
        // both a current player exists and that manager reports it is playing.
        if (gsyPlayer.currentPlayer != null && GSYVideoManager.instance()?.curPlayerManager != null
                && GSYVideoManager.instance().curPlayerManager.isPlaying) {
            gsyPlayer.onVideoPause()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released before the orientation listener, and both only at teardown.
        gsyPlayer.release()
        orientationUtils?.releaseListener()
    }

    /**
     * 获取问卷调查详情
     */
    private fun getSurveyDetail() {
        // A server reply marked successful with data replaces information and redraws the page. A
        // successful reply with null data changes nothing. A reply not marked successful and a
        // transport failure both only show a toast.
        HttpRequest<ResultBean<InformationBean>>().send(IHttpManager.request().myInformationDetail(surveyId),
                object : MyObservableSubscriber<ResultBean<InformationBean>>(this) {
                    override fun onSuccess(t: ResultBean<InformationBean>) {
                        if (t.isSuccess()) {
                            t.data?.let {
                                information = it
                                update(it)
                            }
                        } else ToastUtils.showShort(t.msg)
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
    }

    /**
     * 更新视图
     */
    @SuppressLint("SetTextI18n")
    private fun update(bean: InformationBean) {
        // Only fileType 0 is shown as images. A null or any other value, for example 1, goes to
        // the video branch.
        if (bean.fileType == null || bean.fileType != 0) {
            //视频
            banPics.visibility = View.GONE
            gsyPlayer.visibility = View.VISIBLE
            orientationUtils?.releaseListener()
            orientationUtils = OrientationUtils(this, gsyPlayer)
            // Both URLs are built by putting the same fixed prefix in front of the stored paths.
            coverUrl = "https://files.example/" + bean.imgCover
            videoUrl = "https://files.example/" + bean.file
            initVideo()
        } else {
            //图片
            banPics.visibility = View.VISIBLE
            gsyPlayer.visibility = View.GONE
            // Clearing first keeps reloads from repeating images. If splitting yields null the
            // banner starts with an empty list.
            banList.clear()
            ImageUrlSplit.splitToList(bean.file)?.let { banList.addAll(it) }
            initBan()
        }
        // Only 0 and 1 are handled. Any other auditState leaves the status, comment and bottom
        // views as they already were.
        when (bean.auditState) {
            //0: 审核中  1:审核通过
            0 -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = "审核中"
                linEvaluate.visibility = View.GONE
                linBottom.visibility = View.GONE
            }
            1 -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = String.format("总共分享%s人", bean.matchingNum)
                linEvaluate.visibility = View.VISIBLE
                // After the item expires, the bottom bar stays hidden even though the audit has
                // passed.
                if (bean.expireState == 1) {
                    //已经到期了
                    linBottom.visibility = View.GONE
                } else {
                    linBottom.visibility = View.VISIBLE
                }

            }
        }

        //用户头像信息
        ImageLoader.showImage(this, bean.headImg, R.drawable.icon_sctx, imgHead)
        tvNickname.text = bean.nickname
        tvCreateTime.text = bean.createTime
        //红包信息
        tvPrice.text = String.format("%.2f", bean.packetMoney)
        // Remaining and total packets, for example 3 of 10 left shows as "3/10".
        tvRedPacket.text = String.format("%d/%d", bean.packetRestNum, bean.packetTotalNum)
        //问卷调查详情
        tvDetailTitle.text = bean.title
        tvInfoType.text = bean.infoTypeName                  //信息类型
        if (bean.expireState == 1) {
            tvEndTime.text = "已截止"
            tvEndTime2.text = "已截止"
        } else {
            // Both end-date views get the same text, and the expired branch above also sets both.
            tvEndTime.text = String.format("截止日期:%s", AppUtils.splitTime(bean.expireTime))
            tvEndTime2.text = String.format("截止日期:%s", AppUtils.splitTime(bean.expireTime))
        }
        tvContent.text = bean.content
        //问卷内容
        bean.questionVos?.let {
            questionList.clear()
            questionList.addAll(it)
            questionnaireAdapter?.notifyDataSetChanged()
        }
        //精准投放信息
        bean.accurateVo?.let {
            tvAddress.text = it.address ?: "不限"
            // An empty value or the string "0" counts as no limit and shows the placeholder label.
            // The maximum age below follows the same rule.
            if (!TextUtils.isEmpty(it.ageMin) && it.ageMin != "0") {
                tvStartAge.text = it.ageMin
            } else tvStartAge.text = "不限"

            if (!TextUtils.isEmpty(it.ageMax) && it.ageMax != "0") {
                tvEndAge.text = it.ageMax
            } else tvEndAge.text = "不限"
            // "1" and "0" map to the two sex labels, and any other value, null included, gets the
            // third label.
            tvSex.text = if (it.sex == "1") "男" else if (it.sex == "0") "女" else "全部"
            tvJob.text = it.industryName ?: "不限"
            //招募要求 标签
            it.conditions?.let { conditions ->
                tagList.clear()
                tagList.addAll(conditions)
                tagAdapter?.notifyDataChanged()
            }
        }
        //评论列表
        if (bean.commentApiVos != null && bean.commentApiVos?.isEmpty() == true) {
            linEvaluate.visibility = View.GONE
        } else {
            linEvaluate.visibility = View.VISIBLE
            bean.commentApiVos?.let {
                evaluateList.clear()
                evaluateList.addAll(it)
                evaluateAdapter?.notifyDataSetChanged()
            }
        }
        //追加红包记录
        if (bean.appends != null && bean.appends?.isEmpty() == true) {
            rlAppend.visibility = View.GONE
        } else {
            rlAppend.visibility = View.VISIBLE
            bean.appends?.let {
                recordList.clear()
                recordList.add(BaseBean())
                recordList.addAll(it)
                recordAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 从添加红包页面回来
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A canceled or failed result, or any other request code, keeps the current data without
        // reloading.
        if (requestCode == 1 && Activity.RESULT_OK == resultCode) {
            getSurveyDetail()
        }
    }

    /**
     * 招募标签
     */
    inner class MyTagAdapter : TagAdapter<ConditionBean>(tagList) {
        /**
         * Reads the tag from tagList by position instead of using t, which works because tagList
         * is the list given to the superclass. The delete icon is hidden, and the text joins name
         * and item with a colon, so "A" and "B" show as "A:B".
         */
        override fun getView(parent: FlowLayout?, position: Int, t: ConditionBean?): View {
            val view = LayoutInflater.from(this@ExactSurveyDetailActivity).inflate(R.layout.view_personal_tag_list, parent, false)
            val tvTag = view.findViewById<TextView>(R.id.tvTag)
            val imgDel = view.findViewById<ImageView>(R.id.imgDel)
            imgDel.visibility = View.GONE
            tvTag.setBackgroundResource(R.drawable.bg_arc_yellow_20)
            tvTag.setTextColor(ContextCompat.getColor(this@ExactSurveyDetailActivity, R.color.white))
            tvTag.text = String.format("%s:%s", tagList[position].conditionName, tagList[position].conditionItemName)
            imgDel.setOnClickListener(NoOpClickListener)
            return view
        }
    }
}
