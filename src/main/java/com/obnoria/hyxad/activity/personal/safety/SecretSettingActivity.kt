/*
 * Lets the user choose three different security questions from a list fetched from the server,
 * answer each one and submit them. initData starts the list fetch and routes clicks to
 * onClickView. sysSecretList fills the shared lists, seeds up to three slots and shows the first
 * three questions. Each slot's picker keeps the three choices distinct and renames its entry in
 * questionList. Submit checks the answers, stores them in those same entries and sends them
 * through setSysSecret, which finishes with RESULT_OK on success.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseBean
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.SelectUtils

class SecretSettingActivity : BaseActivity(), IClickListener {

    /**
     * Full question list from the server, cleared and refilled on each successful load.
     */
    private val problems = ArrayList<QuestionBean>()
    /**
     * Question texts in the same order as problems, with a null question stored as an empty
     * string, so a picker index picks from here directly.
     */
    private val problemNames = ArrayList<String>()
    /**
     * Text held by each of the three slots; it starts as three empty strings, and the picker
     * callbacks compare against it to refuse duplicates.
     */
    private val selectProblems = arrayListOf("", "", "")
    /**
     * Request body for setSysSecret; its securityQuestions is set just before the send.
     */
    private var answers = BaseBean()
    /**
     * One new QuestionBean per slot, up to three; the pickers change its question and submit fills
     * its answer.
     */
    private var questionList = ArrayList<QuestionBean>()

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.tvProblem1 -> {
                KeyboardUtils.hideSoftInput(this)
                SelectUtils.showSingle2(this, problemNames, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        val name = String.format("1.%s", problemNames[t ?: 0])
                        // A pick is accepted only when its text differs from both other slots. For
                        // example, if slot 2 holds "A", picking "A" here shows the toast and
                        // leaves slot 1 unchanged. The check compares text, so two server
                        // questions with the same wording count as duplicates.
                        if (problemNames[t ?: 0] != selectProblems[1] && problemNames[t ?: 0] != selectProblems[2]) {
                            selectProblems[0] = problemNames[t!!]
                            // Indexed directly, so this needs questionList to hold at least one
                            // entry.
                            questionList[0].question = problemNames[t]
                            findViewById<TextView>(R.id.tvProblem1).text = name
                        } else {
                            ToastUtils.showShort("不能选重复的问题")
                        }
                    }
                })
            }

            R.id.tvProblem2 -> {
                KeyboardUtils.hideSoftInput(this)
                SelectUtils.showSingle2(this, problemNames, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        val name = String.format("2.%s", problemNames[t ?: 0])
                        if (problemNames[t ?: 0] != selectProblems[0] && problemNames[t ?: 0] != selectProblems[2])  {
                            selectProblems[1] = problemNames[t!!]
                            // getOrNull skips the bean update when fewer than two entries exist,
                            // while selectProblems and the label still change.
                            questionList.getOrNull(1)?.question = problemNames[t]
                            findViewById<TextView>(R.id.tvProblem2).text = name
                        } else {
                            ToastUtils.showShort("不能选重复的问题")
                        }
                    }
                })
            }
            R.id.tvProblem3 -> {
                KeyboardUtils.hideSoftInput(this)
                SelectUtils.showSingle2(this, problemNames, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        val name = String.format("3.%s", problemNames[t ?: 0])
                        if (problemNames[t ?: 0] != selectProblems[0] && problemNames[t ?: 0] != selectProblems[1]) {
                            selectProblems[2] = problemNames[t!!]
                            // Same as slot 2, but needs a third entry for the bean to change.
                            questionList.getOrNull(2)?.question = problemNames[t]
                            findViewById<TextView>(R.id.tvProblem3).text = name
                        } else {
                            ToastUtils.showShort("不能选重复的问题")
                        }
                    }
                })
            }
            R.id.tvSubmit -> {
                val answer1: String = findViewById<EditText>(R.id.editAnswer1).text.toString().trim()
                val answer2: String = findViewById<EditText>(R.id.editAnswer2).text.toString().trim()
                val answer3: String = findViewById<EditText>(R.id.editAnswer3).text.toString().trim()
                // Answers are trimmed first, so whitespace-only input counts as empty; the first
                // missing answer stops the submit with its own toast.
                if (TextUtils.isEmpty(answer1)) {
                    ToastUtils.showShort("请输入答案1")
                    return
                }
                if (TextUtils.isEmpty(answer2)) {
                    ToastUtils.showShort("请输入答案2")
                    return
                }
                if (TextUtils.isEmpty(answer3)) {
                    ToastUtils.showShort("请输入答案3")
                    return
                }

                // Slots 0 to 2 are indexed directly here, so the submit stops while fewer than
                // three questions are held: before the list loads, or when the server returns
                // fewer.
                if (questionList.size < 3) {
                    ToastUtils.showShort("请选择密保问题")
                    return
                }
                // Answers go into the same beans the pickers renamed, so each answer pairs with
                // the question shown in its slot.
                questionList[0].answer = answer1
                questionList[1].answer = answer2
                questionList[2].answer = answer3

                answers.securityQuestions = questionList

                setSysSecret()
            }

        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_secret_setting
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById(R.id.titleView))
    }

    override fun initData() {
        // The fetch runs asynchronously; the listeners below are wired right away, which is why
        // submit guards against an unloaded list.
        sysSecretList()

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<Button>(R.id.tvSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.tvProblem1).setOnClickListener(this)
        findViewById<TextView>(R.id.tvProblem2).setOnClickListener(this)
        findViewById<TextView>(R.id.tvProblem3).setOnClickListener(this)
    }

    private fun sysSecretList() {
        val request = IHttpManager.request().sysSecretList()
        HttpRequest<ResultBean<List<QuestionBean>>>().send(request,
            object :
                MyObservableSubscriber<ResultBean<List<QuestionBean>>>(this) {
                override fun onSuccess(t: ResultBean<List<QuestionBean>>) {
                    if (t.isSuccess()) {
                        problems.clear()
                        problemNames.clear()
                        // A null data field leaves all lists empty, but a failed result keeps
                        // whatever a previous load held.
                        t.data?.forEach {
                            problems.add(it)
                            problemNames.add(it.question ?: "")

                            // Only the first three server questions seed the slots. With five
                            // questions, problemNames gets all five and questionList gets the
                            // first three. A later reload adds nothing here, because the list is
                            // never cleared.
                            if (questionList.size < 3) {
                                val bean = QuestionBean()
                                bean.question = it.question
                                questionList.add(bean)
                            }
                        }
                        // Slots and labels are filled only when at least three questions arrive.
                        // With two, questionList holds two entries, the labels keep their layout
                        // text, and submit refuses.
                        if (problems.size >= 3) {
                            selectProblems[0] = problems[0].question ?: ""
                            selectProblems[1] = problems[1].question ?: ""
                            selectProblems[2] = problems[2].question ?: ""

                            findViewById<TextView>(R.id.tvProblem1).text =
                                String.format("1.%s", problems[0].question)
                            findViewById<TextView>(R.id.tvProblem2).text =
                                String.format("2.%s", problems[1].question)
                            findViewById<TextView>(R.id.tvProblem3).text =
                                String.format("3.%s", problems[2].question)
                        }
                    } else {
                        // A non-success result shows the server's message and leaves the lists
                        // unchanged.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    // Transport or parsing failures arrive here as a ready message string.
                    ToastUtils.showShort(t)
                }
            })
    }

    private fun setSysSecret() {
        val request = IHttpManager.request().setSysSecret(answers)
        HttpRequest<ResultBean<String>>().send(request,
            object :
                MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess()) {
                        // Updates the cached user, if one is held, so other screens see the
                        // questions as set without refetching.
                        MyApp.userBean?.perfectSecurity=true
                        ToastUtils.showShort("设置成功")
                        // Tells the caller that setup succeeded. On a failure result the screen
                        // stays open with the entered answers, so the user can retry.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            })
    }
}
