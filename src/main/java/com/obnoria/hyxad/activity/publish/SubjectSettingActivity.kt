/*
 * Lets the user build up to three questions, each with a title and answers, then checks them and
 * broadcasts the list. initView fills subList according to the launch type. It either adds one
 * blank question or copies questionList from the static instance of the launching publish screen,
 * then binds subList to the adapter. On submit, onClickView validates every question and posts
 * subList over EventBus before finishing with RESULT_OK. initData wires the buttons and fetches
 * two server config values, one for the tip text and one for the example page.
 */
package com.obnoria.hyxad.activity.publish

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.ExactPublishProblemActivity
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.SubjectBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.CusWebview
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.GsonUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.WebViewUtils
import org.greenrobot.eventbus.EventBus
import java.util.TreeSet

/**
 * 题目设置
 */
open class SubjectSettingActivity : BaseActivity(), IClickListener {
    private var type = 0                                             //设置类型：0新建，1普通发布，2精准发布，3精准发布问题
    /**
     * Backs the adapter directly, so each add must be followed by a notify call; submit validates
     * and posts this same list.
     */
    val subList = ArrayList<SubjectBean>()

    override fun layoutID(): Int {
        return R.layout.activity_subject_setting
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnAdd -> {                                  //添加题目
                // Caps the list at three questions. Below the cap a blank question is appended;
                // going from 2 to 3 items, for example, notifies an insert at position 2.
                if (subList.size >= 3) {
                    ToastUtils.showShort("最多添加3道题目")
                } else {
                    subList.add(SubjectBean())
                    subjectAdapter?.notifyItemInserted(subList.size - 1)
                }
            }
            R.id.btnRightText -> {                            //提交
                LogUtils.e("subList====" + subList.size)
                // Checks each question in order: title, repeated answers, empty answers, then at
                // least one checked answer. The first failure shows a toast and returns, so
                // nothing is posted and the screen stays open.
                for (bean in subList) {
                    LogUtils.e("标题====" + bean.title)
                    if (TextUtils.isEmpty(bean.title)) {
                        ToastUtils.showShort("请填写标题")
                        return
                    }
                    var list = bean.answers
                    // A null answer list is treated as empty so the TreeSet copy below has
                    // something to add.
                    if (list == null) list = ArrayList()            //避免空指针
                    // The set keeps one entry per group that the comparator ranks equal. A shorter
                    // deduplicated list therefore means two answers compared as equal, for example
                    // 3 answers collapsing to 2.
                    val set: TreeSet<OtherBean> = TreeSet(AnswerComparator())
                    set.addAll(list)
                    val answerList: MutableList<OtherBean> = ArrayList(set)
                    if (answerList.size != bean.answers?.size) {
                        ToastUtils.showShort("答案不能重复")
                        return
                    }
                    var correctCount = 0
                    for (ans in answerList) {
                        LogUtils.e("答案===" + ans.content)
                        if (TextUtils.isEmpty(ans.content)) {
                            ToastUtils.showShort("请填写答案")
                            return
                        }
                        // Only answers whose isCheck is true are counted, so each question needs
                        // at least one checked answer to pass.
                        if (ans.isCheck == true) {
                            correctCount++
                        }
                    }
                    if (correctCount < 1) {
                        ToastUtils.showShort("答案至少选中1项")
                        return
                    }
                }

                LogUtils.e("选择的题目== " + GsonUtils.toJson(subList))
                // Posts subList itself under CMD.UPDATE_SUBJECT, so subscribers receive the edited
                // questions; the result is then set and the screen closes.
                EventBus.getDefault().post(MessageBean(CMD.UPDATE_SUBJECT, subList))
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    var subjectAdapter: BaseRecyclerAdapter<SubjectBean>? = null
    override fun initView() {
        MyBarUtils.setTitle(this, true)
        val rv: RecyclerView = findViewById(R.id.rvSubjectList)
        rv.isNestedScrollingEnabled = false
        rv.layoutManager = LinearLayoutManager(this)

        //判断类型
        type = if (intent.extras != null)
            // Missing extras give type 0, and extras without a type key also give 0 from getInt.
            intent.extras!!.getInt("type")
        else 0
        // Type 0 starts with one blank question; the other types try to copy questions from a
        // publish screen.
        if (type == 0) {
            subList.add(SubjectBean())
        } else {
            //从发布页跳转过来，填充题目数据
            var questionBeanList: List<QuestionBean>? = null
            // Reads questionList from the static instance of the matching publish screen. Any
            // other type value, or a null instance, leaves the list null.
            when (type) {
                1 -> {
                    questionBeanList = OrdinaryPublishActivity.instance?.questionList
                }
                2 -> {
                    questionBeanList = ExactPublishActivity.instance?.questionList
                }
                3 -> {
                    questionBeanList = ExactPublishProblemActivity.instance?.questionList
                }
            }

            // With nothing to copy, falls back to one blank question, as in type 0.
            if (questionBeanList == null || questionBeanList.isEmpty()) {
                subList.add(SubjectBean())
            } else {
                //创建选择的题目，添加到列表中
                for (questionBean in questionBeanList) {
                    val bean = SubjectBean()
                    bean.title = questionBean.title
                    val answers = ArrayList<OtherBean>()
                    questionBean.items?.apply {
                        for (answerBean in this) {
                            val answer = OtherBean()
                            answer.content = answerBean.item
                            // correct == 1 marks an item both correct and checked: correct 1 gives
                            // true for both and 0 gives false. itemIndex and id are carried over
                            // unchanged.
                            answer.isCorrect = answerBean.correct == 1
                            answer.isCheck = answerBean.correct == 1
                            answer.num = answerBean.itemIndex
                            answer.id = answerBean.id
                            answers.add(answer)
                        }
                    }
                    bean.answers = answers
                    subList.add(bean)
                }
            }
        }

        subjectAdapter =
            BaseRecyclerAdapter(subList, R.layout.view_subject_setting_list, OnBindSubjectListener(this))
        rv.adapter = subjectAdapter
        rv.isFocusable = false
        rv.isFocusableInTouchMode = false
    }

    override fun initData() {
        ImageLoader.showImage(this, R.drawable.img_eg, findViewById<ImageView>(R.id.imgExample))

        // The two requests run independently. getSysCode's key decides which view the reply
        // updates, and its second argument is sent as the config type.
        getSysCode("set_question_describe", "tooltip_text")
        getSysCode("subject_set_eg", "tips_image")

        // The activity is the click listener for back, submit and add, all routed through
        // onClickView.
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(this)
        findViewById<Button>(R.id.btnAdd).setOnClickListener(this)
    }

    /**
     * 根据key获取获取系统配置
     */
    private fun getSysCode(key: String, type: String) {
        // On a successful reply with data, the key picks the target: the tip text for
        // set_question_describe, or the example web view for subject_set_eg, where a null
        // codeValue loads an empty string. Other keys or null data change nothing.
        HttpRequest<ResultBean<SysBean>>()
            .send(
                IHttpManager.request().getSysCode(key, type),
                object : MyObservableSubscriber<ResultBean<SysBean>>() {
                    override fun onSuccess(t: ResultBean<SysBean>) {
                        if (t.isSuccess) {
                            t.data?.let {
                                when (key) {
                                    "set_question_describe" -> {
                                        findViewById<TextView>(R.id.tvTips).text = it.codeValue
                                    }
                                    "subject_set_eg" -> {
                                        WebViewUtils.webViewLoad(it.codeValue ?: "", findViewById<CusWebview>(R.id.webEg))
                                    }
                                }
                            }
                        } else {
                            // An unsuccessful reply, or a failed request in onFailed, shows the
                            // returned message as a toast.
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                }
            )
    }
}
