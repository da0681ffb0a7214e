/*
 * Shows one paid survey, lets the user pick an answer to its first question, and submits that
 * answer to claim the cash packet. initData requests the detail by infoId. On success update fills
 * the header, hides the claim button when the survey is expired or already claimed, and copies the
 * first question's options into list for the adapter. Tapping an option stores its position in
 * selectIndex. The claim button builds baseParam from information, questionId and that option,
 * then receiveSurveyRedPacket either shows a success dialog or chooses a follow-up by result code.
 */
package com.obnoria.hyxad.activity.msg

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.activity.personal.PerfectInfoActivity
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils

class QuestionnaireActivity : BaseActivity(), IClickListener {

    /**
     * Set only by a successful detail response and null until then, in which case a claim sends a
     * null id.
     */
    var information: InformationBean? = null
    var subjectAdapter: BaseRecyclerAdapter<QuestionBean>? = null
    val list = ArrayList<QuestionBean>()
    /**
     * Position in list of the chosen option, so 2 means the third option. -1 means nothing is
     * chosen yet, and the claim handler refuses to submit while it is negative.
     */
    var selectIndex = -1
    private var infoId = ""
    /**
     * A single request body reused across claim taps; id and testPaperDtos are overwritten on
     * every tap.
     */
    private var baseParam = BaseParam()
    /**
     * Filled from the first question in update and stays empty until the detail arrives.
     */
    private var questionId = "" //问题的id
    override fun layoutID(): Int = R.layout.activity_questionnaire

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.tvReceive -> {
                if(selectIndex <0){
                    ToastUtils.showShort("请选择题目")
                    return
                }
                baseParam.id = information?.id
                // Only one answer is submitted: a one-entry list pairing the first question's id
                // with the id of the option at selectIndex.
                val testPaperDtos = ArrayList<QuestionBean>()
                val questionBean = QuestionBean()
                questionBean.questionId = questionId
                questionBean.answerId = list[selectIndex].id
                testPaperDtos.add(questionBean)
                baseParam.testPaperDtos = testPaperDtos
                receiveSurveyRedPacket()
            }

            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById(R.id.titleView))
        infoId = intent.extras?.getString("id") ?: ""
        // The list does not take part in nested scrolling, so a scrolling parent handles the
        // scroll.
        findViewById<RecyclerView>(R.id.rvSubject).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvSubject).layoutManager = LinearLayoutManager(this)
        subjectAdapter =
            BaseRecyclerAdapter<QuestionBean>(list, R.layout.view_questionnaire_subject_list, object : BaseRecyclerAdapter.OnBindViewListener<QuestionBean>{
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                    tvName.text = list[position].item
                    // Only the row whose position equals selectIndex is highlighted; with -1 every
                    // row uses the plain style.
                    if(selectIndex == position){
                        tvName.setTextColor(ContextCompat.getColor(this@QuestionnaireActivity,R.color.white))
                        tvName.setBackgroundResource(R.drawable.bg_arc_yellow_20)
                    }else{
                        tvName.setTextColor(ContextCompat.getColor(this@QuestionnaireActivity,R.color.black_999))
                        tvName.setBackgroundResource(R.drawable.bg_arc_trans_20)
                    }
                    // Every bind sets a fresh listener capturing its position.
                    // notifyDataSetChanged rebinds all rows, so the previously chosen row loses
                    // its highlight.
                    tvName.setOnClickListener {
                        selectIndex = position
                        subjectAdapter?.notifyDataSetChanged()
                    }
                }

            })
        findViewById<RecyclerView>(R.id.rvSubject).adapter = subjectAdapter
        findViewById<RecyclerView>(R.id.rvSubject).isFocusable = false
    }

    override fun initData() {
        getInformationDetail()

        findViewById<Button>(R.id.tvReceive).setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * 调研红包详情
     */
    private fun getInformationDetail() {
        // infoId comes from the "id" extra and is empty if that extra was not passed.
        HttpRequest().send(IHttpManager.request().questionnaireDetail(infoId),object : MyObservableSubscriber<ResultBean<InformationBean>>(this){
            override fun onSuccess(t: ResultBean<InformationBean>) {
                // A failed business result shows the server message. A success with null data
                // leaves the screen unchanged.
                if(t.isSuccess){
                    t.data?.let {
                        information = it
                        update(it)
                    }
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 领取调研红包
     */
    private fun receiveSurveyRedPacket() {
        HttpRequest().send(IHttpManager.request().receiveSurveyRedPacket(baseParam),object : MyObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(t: ResultBean<String>) {
                // On success the dialog finishes the activity only when its callback reports 1.
                // The cached flag is marked as claimed, and the return skips the code handling
                // below.
                if(t.isSuccess){
                    CusDialog.showAlert(this@QuestionnaireActivity, R.drawable.img_tc4, "领取成功\n红包已存入余额!", object : OnCallback<Int>{
                        override fun callback(t: Int?) {
                            if(t == 1){
                                finish()
                            }
                        }

                    })
                    information?.isGetPacket = true
                    return
                }
                // Other codes choose a follow-up. 402 offers the profile-completion screen, 403
                // offers identity verification opened with status 0, and 430 reports that the
                // packets are used up. Any other code shows the server message.
                when(t.code){
                    402 ->{
                        CusDialog.showUserAuth(this@QuestionnaireActivity, "完善资料后才可参与此次调研！\n 请先完善资料","去完善",object : OnCallback<Int>{
                            override fun callback(t: Int?) {
                                // Only a callback value of 1 opens the profile screen; any other
                                // value does nothing here.
                                if(t == 1)
                                    startActivity(Intent(this@QuestionnaireActivity,PerfectInfoActivity::class.java))
                            }
                        })
                    }
                    403 -> {
                        CusDialog.showUserAuth(this@QuestionnaireActivity, "实名认证后才可参与此次调研！\n 请先认证个人信息",object : OnCallback<Int>{
                            override fun callback(t: Int?) {
                                // As above, only 1 opens the verification screen.
                                if(t == 1)
                                    startActivity(Intent(this@QuestionnaireActivity,MyAuthenticationActivity::class.java).putExtra("status",0))
                            }

                        })
                    }

                    430 -> {
                        CusDialog.showAlert(this@QuestionnaireActivity, R.drawable.img_tc3, "来晚啦！\n红包已被领取完~")
                    }
                    else -> ToastUtils.showShort(t.msg)
                }


            }

            // Transport or parsing failures show the message passed to onFailed; selectIndex and
            // baseParam are kept, so the user can retry.
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    private fun update(informationBean: InformationBean) {
        ImageLoader.showImage(this, informationBean.headImg, R.drawable.icon_sctx, findViewById(R.id.imgHead))
        findViewById<TextView>(R.id.tvNickname).text = informationBean.nickname
        findViewById<TextView>(R.id.tvCreateTime).text = informationBean.createTime

        // The amount is formatted with two decimals in the default locale. For example, 5 shows as
        // 5.00, or 5,00 where the locale uses a decimal comma.
        findViewById<TextView>(R.id.tvPrice).text = String.format("%.2f", informationBean.packetMoney)
        findViewById<TextView>(R.id.tvDetailTitle).text = informationBean.title
        findViewById<TextView>(R.id.tvEndTime).text = String.format("截止日期:%s", AppUtils.splitTime(informationBean.expireTime))
        findViewById<TextView>(R.id.tvContent).text = informationBean.content
        //1不可领取
        if(informationBean.expireState == 1)
            findViewById<Button>(R.id.tvReceive).visibility = View.GONE
        else if(informationBean.isGetPacket == true){
            findViewById<Button>(R.id.tvReceive).visibility = View.GONE
        }
        val questionApiVoList = informationBean.questionApiVoList
        // Only the first question is shown. A null or empty question list leaves the title,
        // questionId and options as they were.
        if(questionApiVoList?.isNotEmpty() == true){
            findViewById<TextView>(R.id.tvQuestionName).text = questionApiVoList[0]?.title
            // A null first entry or null id gives an empty questionId, which is then sent as is.
            questionId = questionApiVoList[0]?.id?:""  //第一个问题的id
            if(questionApiVoList[0]?.items != null){
                list.clear()
                // The options are copied into list, which is the same instance the adapter holds.
                // Clearing and refilling it in place is what lets notifyDataSetChanged show them.
                list.addAll(questionApiVoList[0]?.items!!)
                subjectAdapter?.notifyDataSetChanged()
            }
        }

    }


}
