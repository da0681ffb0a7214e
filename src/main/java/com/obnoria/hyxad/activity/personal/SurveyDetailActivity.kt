/*
 * Shows one of the user's own surveys, chosen by the "id" intent extra, and under it a paged list
 * of items that were published from it. initData fetches the survey detail; update then fills the
 * header, reward, deadline, targeting tags and the options of the first question, and starts
 * loading the item list. Two adapters share questionList: before the deadline it is shown as
 * greyed, read-only options, and after it with vote counts and a per-option publish button. Both
 * publish paths and editing a rejected item use request code 8, and an OK result reloads the list
 * from page 1.
 */
package com.obnoria.hyxad.activity.personal

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.PageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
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
 * Implements IClickListener so that the title bar's back button, registered in initData, is
 * handled by onClickView.
 */
class SurveyDetailActivity : BaseActivity(), IClickListener {
    /**
     * Read from the intent in initView. It is empty when the extra is missing, and is passed
     * unchanged to mySurveyDetail.
     */
    private var detailId = ""
    /**
     * One map is reused for every list request. Each call overwrites all four keys, so nothing
     * from an earlier page is left in it.
     */
    private val paramMap = hashMapOf<String, String>() //参数
    private var questionnaireAdapter: BaseRecyclerAdapter<QuestionBean>? = null //问卷问题适配器（未截止）
    /**
     * Backs both questionnaireAdapter and subjectAdapter. update clears and refills it, then
     * notifies only the adapter that matches the survey's expireState.
     */
    var questionList = arrayListOf<QuestionBean>()

    private var tagAdapter: MyTagAdapter? = null
    private val tagList = arrayListOf<ConditionBean>()
    private var subjectAdapter: BaseRecyclerAdapter<QuestionBean>? = null //问卷问题适配器（已截止）
    private var publishAdapter: BaseRecyclerAdapter<InformationBean>? = null
    /**
     * Accumulates list pages. A refresh or reload clears it, and a load-more call appends to it.
     */
    var publishList = arrayListOf<InformationBean>()
    /**
     * Set only after a successful detail response. Its id is sent as researchId in list requests
     * and as the id/infoId extras to ExactPublishProblemActivity.
     */
    var information: InformationBean? = null

    override fun onClickView(view: View?) {
        // Only the back button is handled. Any other id, or a null view, is ignored.
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        val titleView = findViewById<TitleView>(R.id.titleView)
        MyBarUtils.setTitleRL(this@SurveyDetailActivity, true, titleView)
        // Read before any request is made, because getSurveyDetail in initData uses it.
        detailId = intent.getStringExtra("id") ?: ""
        val rvQuestion = findViewById<RecyclerView>(R.id.rvQuestion)
        // Nested scrolling is turned off on all three lists so that they move with the outer page
        // instead of scrolling on their own.
        rvQuestion.isNestedScrollingEnabled = false
        val quesLayoutManager = LinearLayoutManager(this@SurveyDetailActivity)
        rvQuestion.layoutManager = quesLayoutManager
        val rvQuestionSubject = findViewById<RecyclerView>(R.id.rvQuestionSubject)
        rvQuestionSubject.isNestedScrollingEnabled = false
        val problemLayoutManager = LinearLayoutManager(this@SurveyDetailActivity)
        rvQuestionSubject.layoutManager = problemLayoutManager

        val rvPublishList = findViewById<RecyclerView>(R.id.rvPublishList)
        rvPublishList.isNestedScrollingEnabled = false
        val publishLayoutManager = LinearLayoutManager(this@SurveyDetailActivity)
        rvPublishList.layoutManager = publishLayoutManager

        // Layout for a survey that is not yet closed: each option is drawn greyed on a transparent
        // pill, and tapping it does nothing.
        questionnaireAdapter = BaseRecyclerAdapter(
            questionList,
            R.layout.view_questionnaire_subject_list,
            object : BaseRecyclerAdapter.OnBindViewListener<QuestionBean> {
                override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                    val tvSubName = holder.itemView.findViewById<TextView>(R.id.tvSubName)
                    tvSubName.setTextColor(
                        ContextCompat.getColor(
                            this@SurveyDetailActivity,
                            R.color.black_999
                        )
                    )
                    tvSubName.setBackgroundResource(R.drawable.bg_arc_trans_20)
                    tvSubName.text = questionList[position].item
                    tvSubName.setOnClickListener {

                    }
                }
            })
        rvQuestion.adapter = questionnaireAdapter
        rvQuestion.isFocusable = false
        tagAdapter = MyTagAdapter()
        val flLayTag = findViewById<TagFlowLayout>(R.id.flowLayout)
        flLayTag.adapter = tagAdapter
        // Layout for a closed survey: each option shows its vote count and a publish button that
        // opens the publisher for that option.
        subjectAdapter = BaseRecyclerAdapter(
            questionList,
            R.layout.view_survey_proplem_list,
            object : BaseRecyclerAdapter.OnBindViewListener<QuestionBean> {
                override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                    val tvProblemName = holder.itemView.findViewById<TextView>(R.id.tvProblemName)
                    val tvPublish = holder.itemView.findViewById<TextView>(R.id.tvPublish)

                    // For example, item "Blue" with chooseNum 3 is shown as "Blue(3人)".
                    tvProblemName.text =
                        String.format("%s(%d人)", questionList[position].item, questionList[position].chooseNum)
                    tvPublish.setOnClickListener {
                        // A null chooseNum counts as 0, so options that nobody chose are blocked
                        // with a toast and the publisher is not opened.
                        if ((questionList[position].chooseNum ?: 0) < 1) {
                            ToastUtils.showShort("人数不能小于1")
                            return@setOnClickListener
                        }
                        val bundle = Bundle()
                        bundle.putSerializable("question", questionList[position])
                        // type 0 marks a new publish, carrying the survey id and the serialized
                        // option. It uses request code 8, so onActivityResult reloads the list
                        // when the publisher returns OK.
                        startActivityForResult(Intent(this@SurveyDetailActivity, ExactPublishProblemActivity::class.java)
                            .putExtra("id", information?.id)
                            .putExtra("type", 0)
                            .putExtras(bundle), 8)
                    }
                }
            })
        rvQuestionSubject.adapter = subjectAdapter
        rvQuestionSubject.isFocusable = false

        // Binds each published item: its option and count, title, reward, remaining packets, media
        // preview and review badge.
        publishAdapter = BaseRecyclerAdapter(
            publishList,
            R.layout.view_survey_publish_list,
            object : BaseRecyclerAdapter.OnBindViewListener<InformationBean> {
                override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                    val linContent = holder.itemView.findViewById<LinearLayout>(R.id.linContent)
                    val flVideo = holder.itemView.findViewById<FrameLayout>(R.id.flVideo)
                    val rvImg = holder.itemView.findViewById<RecyclerView>(R.id.rvImg)
                    val tvStatus = holder.itemView.findViewById<TextView>(R.id.tvStatus)
                    val tvGoldCoin = holder.itemView.findViewById<TextView>(R.id.tvGoldCoin)
                    val tvRedPacket = holder.itemView.findViewById<TextView>(R.id.tvRedPacket)
                    val tvPublishName = holder.itemView.findViewById<TextView>(R.id.tvPublishName)
                    val tvItemTitle = holder.itemView.findViewById<TextView>(R.id.tvItemTitle)
                    val tvExpireTime = holder.itemView.findViewById<TextView>(R.id.tvExpireTime)
                    val tvTime = holder.itemView.findViewById<TextView>(R.id.tvTime)
                    val imgPlay = holder.itemView.findViewById<ImageView>(R.id.imgPlay)
                    val imgVideo = holder.itemView.findViewById<RoundedImageView>(R.id.imgVideo)

                    tvPublishName.text = publishList[position].question
                    val item = publishList[position].item
                    val chooseNum = publishList[position].chooseNum
                    // A null count is shown as 0; for example "Blue(0人)".
                    tvTime.text = String.format("%s(%d人)", item, chooseNum ?: 0)
                    tvItemTitle.text = publishList[position].title
                    // Two decimals; for example, a packetMoney of 1.5 is shown as "1.50".
                    tvGoldCoin.text = String.format("%.2f", publishList[position].packetMoney)
                    val packetRestNum = publishList[position].packetRestNum ?: 0
                    val packetTotalNum = publishList[position].packetTotalNum ?: 0
                    // Remaining over total packets, each defaulting to 0 when null; for example
                    // "3/10".
                    tvRedPacket.text = String.format("%d/%d", packetRestNum, packetTotalNum)
                    tvExpireTime.text = publishList[position].createTime
                    // fileType 1 is a video: its cover is loaded into the frame and the play icon
                    // is shown.
                    if (publishList[position].fileType == 1) {
                        flVideo.visibility = View.VISIBLE
                        imgPlay.visibility = View.VISIBLE
                        rvImg.visibility = View.GONE
                        ImageLoader.showImage(
                            this@SurveyDetailActivity,
                            publishList[position].imgCover,
                            R.drawable.bg_img_def,
                            imgVideo
                        )
                    } else {
                        // Any other type is treated as images. With more than one URL they go into
                        // a three-column grid; otherwise one image is loaded into the video frame
                        // with the play icon hidden.
                        val imgList = ImageUrlSplit.splitToList(publishList[position].file)
                        if (imgList != null && imgList.size > 1) {
                            flVideo.visibility = View.GONE
                            rvImg.visibility = View.VISIBLE
                            imgPlay.visibility = View.GONE
                            rvImg.isNestedScrollingEnabled = false
                            rvImg.layoutManager = GridLayoutManager(this@SurveyDetailActivity, 3)
                            rvImg.adapter =
                                ImageListAdapter(this@SurveyDetailActivity, imgList)
                            rvImg.isFocusable = false
                        } else {
                            ImageLoader.showImage(
                                this@SurveyDetailActivity,
                                imgList.firstOrNull(),
                                R.drawable.bg_img_def,
                                imgVideo
                            )
                            flVideo.visibility = View.VISIBLE
                            imgPlay.visibility = View.GONE
                            rvImg.visibility = View.GONE
                        }
                    }

                    // 0 shows a yellow "审核中" badge. 1 shows a red "已截止" badge only once the item
                    // has expired. 2 shows a red "审核失败" badge.
                    when (publishList[position].auditState) {
                        0 -> {
                            tvStatus.setBackgroundResource(R.drawable.bg_arc_yellow_20)
                            tvStatus.text = "审核中"
                            tvStatus.visibility = View.VISIBLE
                            tvGoldCoin.visibility = View.VISIBLE
                            tvRedPacket.visibility = View.VISIBLE
                        }
                        1 -> {
                            if (publishList[position].expireState == 1) {
                                tvStatus.visibility = View.VISIBLE
                                tvStatus.text = "已截止"
                                tvStatus.setBackgroundResource(R.drawable.bg_arc_red_25)
                            } else {
                                tvStatus.visibility = View.GONE
                            }
                            tvGoldCoin.visibility = View.VISIBLE
                            tvRedPacket.visibility = View.VISIBLE
                        }
                        2 -> {
                            tvStatus.text = "审核失败"
                            tvStatus.setBackgroundResource(R.drawable.bg_arc_red_25)
                            tvStatus.visibility = View.VISIBLE
                            tvGoldCoin.visibility = View.VISIBLE
                            tvRedPacket.visibility = View.VISIBLE
                        }
                    }
                    linContent.setOnClickListener {
                        // A rejected item reopens the publisher in mode 1 with the item id and
                        // survey id, again under request code 8. Any other item opens the
                        // read-only detail screen.
                        if (publishList[position].auditState == 2) {
                            startActivityForResult(Intent(this@SurveyDetailActivity, ExactPublishProblemActivity::class.java)
                                .putExtra("id", publishList[position].id)
                                .putExtra("infoId", information?.id)
                                .putExtra("type", 1), 8)
                        } else {
                            startActivity(Intent(this@SurveyDetailActivity, ExactSurveyDetailActivity::class.java)
                                .putExtra("id", publishList[position].id))
                        }
                    }
                }
            })
        rvPublishList.adapter = publishAdapter
        rvPublishList.isFocusable = false
    }

    override fun initData() {
        // Load-more stays off until a list response reports fewer loaded items than the total.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        // A refresh reloads the detail, and update then reloads the list from page 1.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getSurveyDetail()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            getInformationList(true)
        }
        getSurveyDetail()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * On success, stores the survey and redraws it. A failed response or request only shows the
     * message, so whatever was shown before stays on screen.
     */
    private fun getSurveyDetail() {
        HttpRequest<ResultBean<InformationBean>>().send(IHttpManager.request().mySurveyDetail(detailId), object :
            MyObservableSubscriber<ResultBean<InformationBean>>(this@SurveyDetailActivity) {
            override fun onSuccess(t: ResultBean<InformationBean>) {
                if (t.isSuccess) {
                    val data = t.data
                    if (data != null) {
                        // Assigned before update runs, because update calls getInformationList,
                        // which reads information's id.
                        information = data
                        update(data)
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
     * Redraws the whole header from one survey and starts the list request. That request is
     * asynchronous, so the fields below are filled before its response arrives.
     */
    private fun update(informationBean: InformationBean) {
        getInformationList(false)
        // 0 (in review) and 1 while still open show the option block flSelect. A closed survey
        // instead shows the count block linSelect and the published-item section. Other audit
        // states leave these views unchanged.
        when (informationBean.auditState) {
            0 -> {
                findViewById<TextView>(R.id.tvStatus).text = "审核中"
                findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.flSelect).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linSelect).visibility = View.GONE
            }
            1 -> {
                if (informationBean.expireState == 1) {
                    findViewById<TextView>(R.id.tvStatus).text = "已截止"
                    findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.flSelect).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linSelect).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlPublishList).visibility = View.VISIBLE
                } else {
                    findViewById<FrameLayout>(R.id.flSelect).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linSelect).visibility = View.GONE
                    findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                }
            }
        }

        ImageLoader.showImage(
            this@SurveyDetailActivity,
            informationBean.headImg,
            R.drawable.icon_sctx,
            findViewById<RoundedImageView>(R.id.imgHead)
        )
        findViewById<TextView>(R.id.tvNickname).text = informationBean.nickname
        findViewById<TextView>(R.id.tvCreateTime).text = informationBean.createTime
        findViewById<TextView>(R.id.tvPrice).text = String.format("%.2f", informationBean.packetMoney)
        // Remaining over total packets; for example 3 of 10 left is shown as "3/10".
        findViewById<TextView>(R.id.tvRedPacket).text =
            String.format("%d/%d", informationBean.packetRestNum, informationBean.packetTotalNum)
        findViewById<TextView>(R.id.tvDetailTitle).text = informationBean.title
        findViewById<TextView>(R.id.tvEndTime).text =
            String.format("截止日期:%s", AppUtils.splitTime(informationBean.expireTime))
        findViewById<TextView>(R.id.tvContent).text = informationBean.content
        val questionApiVoList = informationBean.questionApiVoList
        // Only the first question is shown. Its title goes to the label of the block that is
        // visible for the current expire state.
        if (questionApiVoList != null && questionApiVoList.isNotEmpty()) {
            // The adapter is picked to match the block made visible above: counts and publish
            // buttons when closed, read-only options otherwise.
            if (informationBean.expireState == 1) {
                findViewById<TextView>(R.id.tvQuestionName).text = questionApiVoList[0].title
                val items = questionApiVoList[0].items
                if (items != null) {
                    questionList.clear()
                    questionList.addAll(items)
                    subjectAdapter?.notifyDataSetChanged()
                }
            } else {
                findViewById<TextView>(R.id.tvProblem).text = questionApiVoList[0].title
                val items = questionApiVoList[0].items
                if (items != null) {
                    questionList.clear()
                    questionList.addAll(items)
                    questionnaireAdapter?.notifyDataSetChanged()
                }
            }
        }
        // Targeting rules. A missing address or industry is shown as "不限" (unrestricted), and the
        // whole block is skipped when accurateVo is null.
        informationBean.accurateVo?.let {
            findViewById<TextView>(R.id.tvAddress).text = it.address ?: "不限"
            // An empty age or "0" means no bound. For example, ageMin "0" is shown as "不限", while
            // "18" is shown as is.
            if (TextUtils.isEmpty(it.ageMin) || it.ageMin == "0") {
                findViewById<TextView>(R.id.tvStartAge).text = "不限"
            } else {
                findViewById<TextView>(R.id.tvStartAge).text = it.ageMin
            }
            if (TextUtils.isEmpty(it.ageMax) || it.ageMax == "0") {
                findViewById<TextView>(R.id.tvEndAge).text = "不限"
            } else {
                findViewById<TextView>(R.id.tvEndAge).text = it.ageMax
            }
            // "1" is male and "0" is female. Any other value, null included, is shown as "全部"
            // (all).
            findViewById<TextView>(R.id.tvSex).text = if (it.sex == "1") "男" else if (it.sex == "0") "女" else "全部"
            findViewById<TextView>(R.id.tvJob).text = it.industryName ?: "不限"
            // Tags are replaced only when a conditions list is present; otherwise the earlier tags
            // stay.
            it.conditions?.let { list ->
                tagList.clear()
                tagList.addAll(list)
                tagAdapter?.notifyDataChanged()
            }
        }
    }

    /**
     * isLoad true requests the next page and false resets to page 1. The page number is kept in
     * PageBean.DEF_NUM, not in this activity. A failed load-more steps the number back down, so
     * retrying asks for the same page.
     */
    private fun getInformationList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.DEF_NUM++
        } else {
            PageBean.DEF_NUM = 1
        }
        paramMap["isMine"] = "true"
        paramMap["pageNum"] = PageBean.DEF_NUM.toString()
        paramMap["pageSize"] = "20"
        // Empty when the detail has not been loaded yet.
        paramMap["researchId"] = information?.id ?: ""
        HttpRequest<ResultBean<BaseResultBean<List<InformationBean>>>>().send(IHttpManager.request().informationList(paramMap), object :
            MyObservableSubscriber<ResultBean<BaseResultBean<List<InformationBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseResultBean<List<InformationBean>>>) {
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                if (t.isSuccess) {
                    // A reload replaces the list, and a load-more appends to it.
                    if (!isLoad) {
                        publishList.clear()
                    }
                    t.data?.list?.let { publishList.addAll(it) }
                    publishAdapter?.notifyDataSetChanged()
                    // Load-more stays on while fewer items are loaded than the total. For example,
                    // with a total of 45, pages of 20 and 20 leave it on, and the third page,
                    // bringing the count to 45, turns it off.
                    if (t.data?.total == publishList.size) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    }
                } else {
                    if (isLoad) PageBean.DEF_NUM--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                if (isLoad) PageBean.DEF_NUM--
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * Draws the targeting conditions as read-only yellow tags: the delete icon is hidden and its
     * click does nothing.
     */
    inner class MyTagAdapter : TagAdapter<ConditionBean>(tagList) {
        override fun getView(parent: FlowLayout, position: Int, t: ConditionBean): View {
            val view =
                LayoutInflater.from(this@SurveyDetailActivity).inflate(R.layout.view_personal_tag_list, parent, false)
            val tvTag = view.findViewById<TextView>(R.id.tvTag)
            val imgDel = view.findViewById<ImageView>(R.id.imgDel)

            imgDel.visibility = View.GONE

            tvTag.setBackgroundResource(R.drawable.bg_arc_yellow_20)
            tvTag.setTextColor(ContextCompat.getColor(this@SurveyDetailActivity, R.color.white))
            // Shown as "name:value"; for example, conditionName "Hobby" and conditionItemName
            // "Music" become "Hobby:Music".
            tvTag.text = String.format("%s:%s", tagList[position].conditionName, tagList[position].conditionItemName)
            imgDel.setOnClickListener {

            }
            return view
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_survey_detail
    }

    /**
     * Request code 8 covers both publishing an option and editing a rejected item. On RESULT_OK
     * only the item list is reloaded from page 1; the survey detail is not fetched again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                8 -> getInformationList(false)
            }
        }
    }
}
