/*
 * Shows one information item, fetched by the "id" intent extra, with either an image banner or a
 * video player, the publisher's details, a question list and a receive button. initView reads the
 * id and binds questionList to the question adapter, and initData creates the share popup,
 * requests the detail and wires the clicks. When the detail arrives, update() stores it in
 * information, chooses banner or video by fileType, fills the text views and sets the button
 * state, sometimes starting a TimeCount lockout. The receive click requires an answer in answerMap
 * for every question, then sends the id and answers through baseParam.
 */
package com.obnoria.hyxad.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.umeng.socialize.UMShareAPI
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.activity.personal.EvaluateListActivity
import com.obnoria.hyxad.activity.personal.ReportActivity
import com.obnoria.hyxad.bean.BaseParam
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
import com.obnoria.module.popup.PopupShare
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.DateUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.SharePreUtils
import kotlinx.android.synthetic.main.activity_information.*

/**
 * 资讯详情
 */
class InformationActivity : BaseActivity(), IClickListener {
    // Video thumbnail address. update() sets it before calling initVideo, which reads it.
    private var coverUrl = ""
    // update() overwrites this with the item's file address before calling initVideo, which is the
    // only reader.
    private var videoUrl = "https://nie.v.netease.com/r/video/20190810/39d108cb-3a65-4036-a574-48dff2a8764e.mp4"
    // Created in update() only for video items. For image items it stays null, so
    // onConfigurationChanged always hides the back button and onDestroy skips the release.
    private var orientationUtils: OrientationUtils? = null

    // Created in initData. The share click opens it only when it is not already showing, then
    // fills it with the current item's data.
    private var popupShare: PopupShare? = null

    // Image addresses for the banner. update() clears and refills the same list, and the banner
    // click handler receives this list.
    private var banList = arrayListOf<String>()
    // Last detail returned by the server, null until the first successful response. Clicks made
    // before then pass null ids and contact text.
    var information: InformationBean? = null
    // Placeholder timer of 60000 ms. initView replaces it before it is used, and update() may
    // replace it again. A timer runs when update() starts one for a lockout reported by the
    // detail, or when ReceiveRedPacketSubscriber starts one after a wrong answer.
    var timer = TimeCount(this, 60000, 1000)

    // Shows the remaining lockout time on each tick. When it finishes, it re-enables the receive
    // button, restores the red background, hides the countdown text and clears the "answer_wrong"
    // preference. It finds views through the activity it holds, so it must be cancelled before
    // that activity goes away.
    class TimeCount(
        private val activity: InformationActivity,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            activity.findViewById<TextView>(R.id.tvRestartTime).visibility = View.GONE
            activity.findViewById<Button>(R.id.btnReceive).isEnabled = true
            activity.findViewById<Button>(R.id.btnReceive).setBackgroundResource(R.drawable.bg_arc_red_25)
            SharePreUtils.clear(activity, "answer_wrong")
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59500 ms left gives 59 seconds.
            val time = millisUntilFinished / 1000
            // Keeps the whole seconds left in application-wide state as well as on screen.
            MyApp.downTime = time
            activity.findViewById<TextView>(R.id.tvRestartTime).text = String.format("%s秒后重新答题", DateUtils.generateTime(time))
        }
    }

    // Backing list of questionnaireAdapter. It is cleared and refilled in place so the adapter
    // sees the change after notifyDataSetChanged.
    var questionList = arrayListOf<QuestionBean>()
    // The receive click reads each key as a question id and each value's id as the chosen answer
    // id.
    var answerMap = hashMapOf<String, QuestionBean>()
    var questionnaireAdapter: BaseRecyclerAdapter<QuestionBean>? = null

    // Empty when the extra is missing. The detail, collect and cancel requests all use this value.
    private var infoId = ""

    override fun layoutID(): Int = R.layout.activity_information

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.btnRightText -> { //举报
                val intent = Intent(this@InformationActivity, ReportActivity::class.java)
                val bundle = Bundle()
                bundle.putString("id", information?.id)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.tvContact -> { //联系平台
                val intent = Intent(this@InformationActivity, ContactCustomerActivity::class.java)
                intent.putExtra("content", information?.contact)
                startActivity(intent)
            }
            R.id.tvEvaluate -> { //查看评价
                val intent = Intent(this@InformationActivity, EvaluateListActivity::class.java).putExtra("type", 0)
                intent.putExtra("id", information?.id)
                intent.putExtra("userId", information?.userId)
                startActivity(intent)
            }
            R.id.tvShare -> { //分享
                // Builds the share data from the item's title and content, falling back to a
                // default title and empty content, plus a link with the item id and the user's
                // share code.
                if (!popupShare?.isShowing!!) {
                    popupShare?.showPopupWindow()
                    // fileType 0 means an image item, so the first image from the file list is
                    // shared. Otherwise the video cover is shared.
                    val imgUrl = if (information?.fileType == 0) {
                        AppUtils.splitImgs(information?.file)[0]
                    } else {
                        information?.imgCover
                    }
                    LogUtils.e("===分享的图片地址-==https://files.example/$imgUrl")
                    popupShare?.updateData(
                        information?.title?: "示例应用",
                        information?.content?:"",
                        "http://share.example/details?id=${information?.id}&fillShareCode=${MyApp.userBean?.shareCode}","https://files.example/$imgUrl"
                    )
                }
            }
            // With questions present, every question needs an answer: 3 questions and 2 entries in
            // answerMap shows the toast and stops. With no questions, an empty answer list is
            // sent.
            R.id.btnReceive -> { //领取红包
                val questionnaires = ArrayList<QuestionBean>()
                if (questionList.isNotEmpty()) {
                    if (answerMap.isEmpty()) {
                        ToastUtils.showShort("请选择题目答案")
                        return
                    }
                    if (questionList.size != answerMap.size) {
                        ToastUtils.showShort("请选择题目答案")
                        return
                    }
                    for ((key, value) in answerMap) {
                        val bean = QuestionBean()
                        bean.answerId = value.id
                        bean.questionId = key
                        questionnaires.add(bean)
                    }
                }
                // baseParam is reused across clicks, so both fields are overwritten on every send.
                baseParam.id = information?.id
                baseParam.testPaperDtos = questionnaires

                receiveRedPacket(baseParam)
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)

        val extras = intent.extras
        infoId = extras?.getString("id") ?: ""
        // The lockout length is MyApp.restartTime minutes, read at this moment, so a value of 2
        // gives 120000 ms.
        timer = TimeCount(this@InformationActivity, 60000 * MyApp.restartTime, 1000)

        // Turns off the list's own nested scrolling and focus, so it lays out as part of the page.
        rvQuestion.isNestedScrollingEnabled = false
        rvQuestion.layoutManager = LinearLayoutManager(this)
        questionnaireAdapter =
            BaseRecyclerAdapter(questionList, R.layout.view_questionnaire_list, QuestionBindViewListener(this))
        rvQuestion.adapter = questionnaireAdapter
        rvQuestion.isFocusable = false
    }

    override fun initData() {
        // The popup must exist before any share click, because the share handler dereferences it.
        popupShare = PopupShare(this)

        getInformationDetail()

        // The checkbox state after the click decides the request. A failed request only shows a
        // toast and does not restore the previous state.
        cbSelect.setOnClickListener {
            if (cbSelect.isChecked) { //收藏
                collect()
            } else { //取消收藏
                cancelCollect()
            }
            LogUtils.e("点击了是否选中==" + cbSelect.isChecked)
        }

        // Requests the wrong-answer restart rule, and SysCodeSubscriber handles the reply. The
        // timer built in initView already used the restart time held earlier.
        getSysCode("wrong_answer_restar_time", "system_information") //获取答题错误限制时间

        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        btnReceive.setOnClickListener(this)
        tvEvaluate.setOnClickListener(this)
        tvContact.setOnClickListener(this)
        tvShare.setOnClickListener(this)

    }

    // Called from update() for image items each time a detail arrives. It configures the banner
    // over banList, and start() has to come after every setting.
    private fun initBan() {
        //设置banner样式
        banPics.setBannerStyle(BannerConfig.NUM_INDICATOR)
        //设置图片加载器,如果要使用自带的图片加载ImageLoader并且每个item是多个图片的情况，
        // 可以自己写一个bean实现com.youth.banner.loader.ImageLoaderInterface接口。
        banPics.setImageLoader(BannerImageConf())
        //设置图片集合
        banPics.setImages(banList)
        //设置banner动画效果
        banPics.setBannerAnimation(Transformer.Default)
        //设置自动轮播
        banPics.isAutoPlay(true)
        //设置轮播时间
        banPics.setDelayTime(5000)
        //设置指示器位置（当banner模式中有指示器时）
        banPics.setIndicatorGravity(BannerConfig.RIGHT)
        //设置图片点击事件
        banPics.setOnBannerListener { position -> banJump2Pics(position, banList) }
        //设置图片滑动事件
        banPics.setOnPageChangeListener(BannerPageChangeListener())
        //banner设置方法全部调用完毕时最后调用，开始轮播
        banPics.start()
    }

    // Builds the player from coverUrl and videoUrl, so update() must assign both before calling
    // this.
    private fun initVideo() {
        val imageView = ImageView(this)
        ImageLoader.loadVideoImg(this, coverUrl, imageView)

        GSYVideoOptionBuilder()
            .setThumbImageView(imageView)
            .setUrl(videoUrl)
            .setCacheWithPlay(true)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)  //是否跟随系统自动旋转开关
            .setLockLand(true)
            .setAutoFullWithSize(true)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1f)
            .setGSYVideoProgressListener { _, _, _, _ -> }
            .build(gsyPlayer)


        // Hidden in portrait. onConfigurationChanged shows it again in landscape.
        gsyPlayer.backButton.visibility = View.GONE

        // Replaces the default full-screen handling, so a tap always opens landscape full screen
        // whatever the device rotation is.
        gsyPlayer.fullscreenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //直接横屏
                gsyPlayer.startWindowFullscreen(this@InformationActivity, false, true)
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //横屏时显示返回按钮
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            gsyPlayer.backButton.visibility = View.VISIBLE
        } else {
            gsyPlayer.backButton.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only when a player and a player manager both exist and something is playing,
        // which avoids calls on a player that never started.
        if (gsyPlayer.currentPlayer != null && GSYVideoManager.instance()
                .curPlayerManager != null && GSYVideoManager.instance().curPlayerManager.isPlaying
        ) {
            gsyPlayer.onVideoPause()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    // Cancelling the timer stops onTick and onFinish from touching this activity's views after it
    // is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        gsyPlayer.release()
        timer.cancel()
        orientationUtils?.releaseListener()
    }

    @SuppressLint("SetTextI18n")
    fun getInformationDetail() {
        HttpRequest().send(IHttpManager.request().informationDetail(infoId), object :
            MyObservableSubscriber<ResultBean<InformationBean>>(this) {
            override fun onSuccess(bean: ResultBean<InformationBean>) {
                if (bean.isSuccess) {
                    val information = bean.data
                    if (information != null) {
                        this@InformationActivity.information = information

                        update(information)
                    }
                } else {
                    ToastUtils.showShort(bean.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    // Marks the item as collected. On failure it only shows the message.
    private fun collect() {
        HttpRequest().send(IHttpManager.request().collect(infoId), object :
            MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(bean: ResultBean<String>) {
                if (!bean.isSuccess) {
                    ToastUtils.showShort(bean.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    // Removes the collection mark. On failure it only shows the message.
    private fun cancelCollect() {
        HttpRequest().send(IHttpManager.request().cancelCollect(infoId), object :
            MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(bean: ResultBean<String>) {
                if (!bean.isSuccess) {
                    ToastUtils.showShort(bean.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    // ReceiveRedPacketSubscriber handles the result, and after a wrong answer it may start the
    // lockout timer.
    private fun receiveRedPacket(baseParam: BaseParam) {
        HttpRequest().send(IHttpManager.request().receiveRedPacket(baseParam), ReceiveRedPacketSubscriber(this, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the share SDK so that share flows which left the app can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private var baseParam = BaseParam()

    @SuppressLint("SetTextI18n")
    private fun update(information: InformationBean) {
        SharePreUtils.getStr(this, "answer_wrong", "0")
        // The button has three cases. A positive countDown disables it and starts a lockout of
        // that many seconds, so 45 gives a 45000 ms timer. An already received packet also
        // disables it. Any other case only makes the background red.
        if ((information.countDown ?: 0L) > 0L) {
            //当前为答题错误限制次数的
            timer = TimeCount(this@InformationActivity, (information.countDown ?: 0L) * 1000, 1000)
            timer.start()
            btnReceive.isEnabled = false
            btnReceive.setBackgroundResource(R.drawable.bg_arc_grey_25)
            tvRestartTime.visibility = View.VISIBLE
        } else if (information.isGetPacket == true) { //已领取过
            btnReceive.isEnabled = false
            btnReceive.setBackgroundResource(R.drawable.bg_arc_grey_25)
        } else {
            btnReceive.setBackgroundResource(R.drawable.bg_arc_red_25)
        }

        if (information.fileType == 0) { //为图片
            banPics.visibility = View.VISIBLE
            gsyPlayer.visibility = View.GONE
            // Clearing first keeps a repeated update from showing each image twice.
            banList.clear()
            val list = ImageUrlSplit.splitToList(information.file)
            if (list != null) {
                banList.addAll(list)
            }
            initBan()
        } else { //为视频
            banPics.visibility = View.GONE
            gsyPlayer.visibility = View.VISIBLE

            // Must be created before initVideo and before any orientation change, since
            // onConfigurationChanged reads it.
            orientationUtils = OrientationUtils(this@InformationActivity, gsyPlayer)

            coverUrl = "https://files.example/" + information.imgCover
            videoUrl = "https://files.example/" + information.file
            initVideo()
        }

        ImageLoader.showImage(this@InformationActivity, information.headImg, R.drawable.icon_sctx, imgHead)

        tvNickname.text = information.nickname
        tvPublishTime.text = AppUtils.splitTime(information.auditTime)
        // Shows two decimals, so 5.0 is displayed as "5.00".
        tvPrice.text = String.format("%.2f", information.packetMoney)
        // Shown as remaining over total, for example "3/10".
        tvRedPacket.text = String.format("%s/%s", information.packetRestNum, information.packetTotalNum)
        tvInfoTitle.text = information.title
        tvContent.text = information.content

        if (TextUtils.isEmpty(information.infoTypeName)) {
            tvInfoType.visibility = View.INVISIBLE
        } else {
            tvInfoType.visibility = View.VISIBLE
            tvInfoType.text = information.infoTypeName
        }

        // Setting the state in code does not fire the click listener, so no collect request is
        // sent here.
        cbSelect.isChecked = information.isCollect == true

        // An item whose id is "sys" hides the deadline and the doubt text.
        if (information.id == "sys") {
            tvEndTime.visibility = View.GONE
            tvDoubt.visibility = View.INVISIBLE
        } else {
            tvDoubt.text = information.doubt
            tvDoubt.visibility = View.VISIBLE

            // An expired item disables the receive button even when the branch above turned it
            // red.
            if (information.expireState == 1) { //已结束
                tvEndTime.text = "已截止"
                btnReceive.isEnabled = false
                btnReceive.setBackgroundResource(R.drawable.bg_arc_grey_25)
            } else {
                tvEndTime.text = String.format("截止日期:%s", AppUtils.splitTime(information.expireTime))
            }
        }

        // A null list leaves the question section unchanged. An empty list hides it, and a
        // non-empty list replaces the adapter's contents.
        val list = information.questionApiVoList
        if (list != null) {
            if (list.isEmpty()) {
                tvDoubt.visibility = View.INVISIBLE
                flQuestion.visibility = View.GONE
            } else {
                questionList.clear()
                questionList.addAll(list)
                questionnaireAdapter?.notifyDataSetChanged()
            }
        }
    }

    /*获取平台规则*/
    private fun getSysCode(key: String, type: String) {
        HttpRequest().send(IHttpManager.request().getSysCode(key, type), SysCodeSubscriber())
    }
}
