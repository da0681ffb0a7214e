package com.obnoria.hyxad.activity.publish

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.SubjectBean
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.GsonUtils
import com.obnoria.module.utils.MyBarUtils
import org.greenrobot.eventbus.EventBus
import java.util.TreeSet

/**
 * 调研题目设置
 *
 * The survey (ExactSurveyActivity, type 0) asks one question. Its answers are the choices offered
 * to respondents, so none is marked correct. The tip and the example come as on the quiz screen.
 */
class SurveySubjectSettingActivity : SubjectSettingActivity() {
    private var type = 0                                             //设置类型：0调研题目

    override fun layoutID(): Int {
        return R.layout.activity_survey_subject_setting
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnAdd -> {                                  //添加题目
                // A survey has a single question.
                if (subList.size >= MAX_SUBJECT) {
                    ToastUtils.showShort("最多添加${MAX_SUBJECT}道题目")
                } else {
                    subList.add(SubjectBean())
                    subjectAdapter?.notifyItemInserted(subList.size - 1)
                }
            }
            R.id.btnRightText -> {                            //提交
                // Validation stops at the first failing question and returns, so nothing is posted
                // and the screen stays open.
                for (bean in subList) {
                    if (TextUtils.isEmpty(bean.title)) {
                        ToastUtils.showShort("请填写标题")
                        return
                    }
                    var list = bean.answers
                    if (list == null) list = ArrayList()            //避免空指针
                    // Answers that AnswerComparator ranks equal collapse into one TreeSet entry,
                    // so a smaller set means duplicate answers.
                    val set: TreeSet<OtherBean> = TreeSet(AnswerComparator())
                    set.addAll(list)
                    if (set.size != bean.answers?.size) {
                        ToastUtils.showShort("答案不能重复")
                        return
                    }
                    for (ans in list) {
                        if (TextUtils.isEmpty(ans.content)) {
                            ToastUtils.showShort("请填写答案")
                            return
                        }
                    }
                }

                LogUtils.e("选择的题目== " + GsonUtils.toJson(subList))
                // The question goes back to ExactSurveyActivity through EventBus with code 3.
                // setResult only signals success and carries no data.
                EventBus.getDefault().post(MessageBean(CMD.UPDATE_SUBJECT, subList))
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true)
        val rv: RecyclerView = findViewById(R.id.rvSubjectList)
        rv.isNestedScrollingEnabled = false
        rv.layoutManager = LinearLayoutManager(this)

        type = intent.extras?.getInt("type") ?: 0
        // The question already set on the running survey screen is edited again. Only its first
        // question is used, since respondents only ever see that one.
        val questionBean: QuestionBean? = ExactSurveyActivity.instance?.getQuestionList()?.firstOrNull()
        if (questionBean == null) {
            subList.add(SubjectBean())
        } else {
            val bean = SubjectBean()
            bean.title = questionBean.title
            val answers = ArrayList<OtherBean>()
            questionBean.items?.apply {
                for (answerBean in this) {
                    val answer = OtherBean()
                    answer.content = answerBean.item
                    // The answer keeps its index and id, so an edited answer still maps to its
                    // original item.
                    answer.num = answerBean.itemIndex
                    answer.id = answerBean.id
                    answers.add(answer)
                }
            }
            bean.answers = answers
            subList.add(bean)
        }

        subjectAdapter =
            BaseRecyclerAdapter(subList, R.layout.view_subject_setting_list, OnBindSubjectListener(subList, false))
        rv.adapter = subjectAdapter
        rv.isFocusable = false
        rv.isFocusableInTouchMode = false
    }

    companion object {
        private const val MAX_SUBJECT = 1
    }
}
