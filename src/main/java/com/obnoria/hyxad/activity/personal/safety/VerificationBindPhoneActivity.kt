/*
 * Verifies the logged-in user's identity before changing the bound phone. The user must supply two
 * of three proofs: a new password typed twice, answers to three stored security questions, or an
 * email with its emailed code. On start, initData loads the user's questions by phone number,
 * filling questionList and isSetSecret, and enables the answer fields only when at least three
 * come back. The "next" click validates the inputs, packs the filled proofs into one BaseParam,
 * and sends it to getMySecretKey. On success, the returned string is passed to ChangePhoneActivity
 * as the "content" extra.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.UserParam
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils

/**
 * 验证绑定手机
 */
class VerificationBindPhoneActivity : BaseActivity(), IClickListener {
    /**
     * Points at the live screen from initView until onDestroy, and is null at any other time.
     */
    companion object {
        var instance: VerificationBindPhoneActivity? = null
    }

    /**
     * Starts false. getMySecretList sets it true when the server returns a non-null list, and
     * false on code 437. The "next" flow checks it before using any answers.
     */
    private var isSetSecret = false//是否设置了密保问题

    override fun interceptViewClick(): Boolean {
        return super.interceptViewClick()
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvContactServer -> {
                startActivity(Intent(this, ContactCustomerActivity::class.java))
            }

            // Validates the email locally, then requests a code and starts the 60-second
            // countdown. The countdown starts before the server replies, and getEmailCode rolls it
            // back on failure.
            R.id.tvGetValidCode -> {
                val email = findViewById<EditText>(R.id.editEmail).text.toString().trim()
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShort("请输入邮箱号码")
                    return
                }
                // Both the empty check and the format check show the same prompt, so a malformed
                // address gets the same message as an empty one.
                if (!RegexUtils.isEmail(email)) {
                    ToastUtils.showShort("请输入邮箱号码")
                    return
                }
                getEmailCode(email)
                timeCount.start()
            }
            R.id.tvNext -> {
                val pwd = findViewById<EditText>(R.id.editPwd).text.toString().trim()
                val pwd2 = findViewById<EditText>(R.id.editPwd2).text.toString().trim()
                val answer1 = findViewById<EditText>(R.id.editAnswer1).text.toString().trim()
                val answer2 = findViewById<EditText>(R.id.editAnswer2).text.toString().trim()
                val answer3 = findViewById<EditText>(R.id.editAnswer3).text.toString().trim()
                val mail = findViewById<EditText>(R.id.editEmail).text.toString().trim()
                val validCode = findViewById<EditText>(R.id.editValidCode).text.toString().trim()

                // This outer branch runs when any of the password pair or the three answers is
                // empty. The inner chain then decides whether the remaining inputs still give two
                // of the three proofs. When all five are filled, only the password match is
                // checked, and email is optional.
                if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd2) || TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2) || TextUtils.isEmpty(answer3)) {
                    // The case with answers plus email: the only further check is the email
                    // format, and the password fields are ignored here.
                    if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(validCode) && !TextUtils.isEmpty(answer1) && !TextUtils.isEmpty(answer2) && !TextUtils.isEmpty(answer3)) {
                        if (!RegexUtils.isEmail(mail)){
                            ToastUtils.showShort("请输入正确的邮箱号码")
                            return
                        }
                    }else if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd2) && !TextUtils.isEmpty(mail) && !TextUtils.isEmpty(validCode)){
                        if (!RegexUtils.isEmail(mail)){
                            ToastUtils.showShort("请输入正确的邮箱号码")
                            return
                        }
                    }else if (TextUtils.isEmpty(pwd)){
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    }else if (TextUtils.isEmpty(pwd2)&&TextUtils.isEmpty(answer1)||TextUtils.isEmpty(answer2)||TextUtils.isEmpty(answer3)){
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    }else if (TextUtils.isEmpty(mail)){
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    }else if (TextUtils.isEmpty(validCode)&&TextUtils.isEmpty(answer1)||TextUtils.isEmpty(answer2)||TextUtils.isEmpty(answer3)){
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    }else if (TextUtils.isEmpty(pwd)||TextUtils.isEmpty(pwd2)&&TextUtils.isEmpty(mail)||TextUtils.isEmpty(validCode)){
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    }
                } else if (pwd != pwd2) {
                    ToastUtils.showShort("两次密码输入不一致")
                    return
                }
                // Each proof is attached only when all of its fields are filled. Example: with
                // mail, code and three answers, the request gets questions and mail but no
                // password.
                val baseParam = BaseParam()
                if (!TextUtils.isEmpty(answer1) && !TextUtils.isEmpty(answer2) && !TextUtils.isEmpty(answer3)) {
                    // Filled answers without loaded questions open the question setup screen under
                    // request code 1. onActivityResult then reloads the list, and the user must
                    // press next again.
                    if (!isSetSecret){
                        CusDialog.showAlert(this,R.drawable.img_tc2,"还未绑定密保问题，立即绑定？",1,object :OnCallback<Int>{
                            override fun callback(t: Int?) {
                                if (t==1){
                                    startActivityForResult(Intent(this@VerificationBindPhoneActivity,SecretSettingActivity::class.java),1)
                                }
                            }
                        })
                        return
                    }
                    // The answers pair with questionList positions 0 to 2 in the order the server
                    // returned them. This relies on the list holding at least three entries.
                    val questions = ArrayList<UserParam>()
                    val question1 = UserParam()
                    question1.answer = answer1
                    question1.id = questionList[0].id
                    val question2 = UserParam()
                    question2.answer = answer2
                    question2.id = questionList[1].id
                    val question3 = UserParam()
                    question3.answer = answer3
                    question3.id = questionList[2].id
                    questions.add(question1)
                    questions.add(question2)
                    questions.add(question3)
                    baseParam.questions = questions
                }
                if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(validCode)) {
                    val mailParam = UserParam()
                    mailParam.mail = mail
                    mailParam.mailCode = validCode
                    baseParam.mail = mailParam
                }

                // Repeats the match check for the path through the outer branch, where the
                // password pair was accepted without comparing the two entries.
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd2)) {
                    if (pwd != pwd2) {
                        ToastUtils.showShort("两次密码输入不一致")
                        return
                    }
                    val passwordParam = UserParam()
                    passwordParam.password = pwd
                    baseParam.password = passwordParam
                }
                // The account is always the logged-in user's phone. It may be null if no user bean
                // is set.
                val phone = MyApp.userBean?.phone
                baseParam.account = phone

                getMySecretKey(baseParam)
            }
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
    }

    override fun layoutID(): Int {
        return R.layout.activity_verification_bind_phone
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById(R.id.titleView))
        // Published here so other code can reach this screen while it is alive. onDestroy clears
        // it.
        instance = this
    }

    override fun initData() {
        val phone = MyApp.userBean?.phone ?: ""
        // An empty phone is sent when no user is loaded. The server reply decides which dialog or
        // fields appear.
        getMySecretList(phone)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<Button>(R.id.tvNext).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContactServer).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGetValidCode).setOnClickListener(this)
    }


    /**
     * Holds the questions from every successful load, in server order. The answer packing reads
     * the first three.
     */
    private var questionList = ArrayList<QuestionBean>()

    //获取自己设置的密保列表
    private fun getMySecretList(phone: String) {
        HttpRequest<ResultBean<List<QuestionBean>>>().send(
            IHttpManager.request().getMySecretList(phone),
            object : MyObservableSubscriber<ResultBean<List<QuestionBean>>>(this) {
                override fun onSuccess(t: ResultBean<List<QuestionBean>>) {
                    if (t.isSuccess) {
                        val list = t.data
                        if (list != null) {
                            // Any non-null list marks the questions as set, even one with fewer
                            // than three items. Only lists of three or more enable and label the
                            // answer fields.
                            isSetSecret = true
                            questionList.addAll(list)
                            if (list.size >= 3) {
                                findViewById<EditText>(R.id.editAnswer3).isEnabled = true
                                findViewById<EditText>(R.id.editAnswer2).isEnabled = true
                                findViewById<EditText>(R.id.editAnswer1).isEnabled = true
                                findViewById<TextView>(R.id.tvQuestionName).text =
                                    String.format("1.%s", list[0].question)
                                findViewById<TextView>(R.id.tvQuestionName2).text =
                                    String.format("2.%s", list[1].question)
                                findViewById<TextView>(R.id.tvQuestionName3).text =
                                    String.format("3.%s", list[2].question)
                            }
                        }
                    } else {
                        // Failure codes 436 and 437 each open a confirm dialog, and every other
                        // code shows the server message. A dialog acts only when its callback
                        // reports 1.
                        when (t.code) {
                            436->{
                                CusDialog.showAlert(this@VerificationBindPhoneActivity,R.drawable.img_tc2,"还未绑定邮箱，立即绑定？",1,object :OnCallback<Int>{
                                    override fun callback(t: Int?) {
                                        if (t==1){
                                            startActivity(Intent(this@VerificationBindPhoneActivity,BindEmailActivity::class.java))
                                        }
                                    }
                                })
                            }
                            // Also disables the answers, so this path can only succeed with the
                            // password and email proofs. Setup is started with request code 1 to
                            // trigger a reload afterwards.
                            437->{//未设置密保问题
                                isSetSecret = false
                                findViewById<EditText>(R.id.editAnswer3).isEnabled = false
                                findViewById<EditText>(R.id.editAnswer2).isEnabled = false
                                findViewById<EditText>(R.id.editAnswer1).isEnabled = false
                                CusDialog.showAlert(this@VerificationBindPhoneActivity,R.drawable.img_tc2,"还未绑定密保问题，立即绑定？",1,object :OnCallback<Int>{
                                    override fun callback(t: Int?) {
                                        if (t==1){
                                            startActivityForResult(Intent(this@VerificationBindPhoneActivity,SecretSettingActivity::class.java),1)
                                        }
                                    }
                                })
                            }
                            else->{
                                ToastUtils.showShort(t.msg)
                            }
                        }
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * Sends the packed proofs. On success, the returned string goes to ChangePhoneActivity under
     * the key "content". This screen stays open underneath.
     */
    private fun getMySecretKey(baseParam: BaseParam) {
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().getMySecretKey(baseParam),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        startActivity(
                            Intent(
                                this@VerificationBindPhoneActivity,
                                ChangePhoneActivity::class.java
                            ).putExtra("content", t.data)
                        )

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
     * The second argument is passed as true to the email code request. The countdown was already
     * started by the click handler.
     */
    private fun getEmailCode(email: String) {
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().getEmailCode(email, true),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    // A successful reply leaves the countdown running. Only a rejected or failed
                    // request resets it.
                    if (!t.isSuccess) {
                        timeCount.cancel()
                        // CountDownTimer.cancel does not call onFinish, so it is called directly
                        // to restore the button text and re-enable it.
                        timeCount.onFinish()
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    timeCount.cancel()
                    timeCount.onFinish()
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * Runs for 60000 ms with a tick each 1000 ms. It is built when the activity object is
     * constructed, but touches views only from its callbacks.
     */
    private var timeCount = TimeCount(this, 60000, 1000)

    /**
     * Drives the code button's label and enabled state from the activity's views. It holds the
     * activity until the timer ends or is cancelled.
     */
    internal class TimeCount(
        private val activity: VerificationBindPhoneActivity,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            activity.findViewById<TextView>(R.id.tvGetValidCode).apply {
                text = "获取验证码"
                isEnabled = true
            }
        }

        // Integer division shows whole seconds. For example, 42500 ms left displays 42秒, and the
        // button stays disabled until onFinish.
        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.tvGetValidCode).apply {
                isEnabled = false
                text = "${millisUntilFinished / 1000}秒"
            }
        }

    }

    /**
     * Clears the shared reference so it does not keep pointing at a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    /**
     * Any request code with RESULT_OK reloads the question list. The reload appends to
     * questionList rather than replacing its contents.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val phone = MyApp.userBean?.phone ?: ""
            getMySecretList(phone)
        }
    }

}
