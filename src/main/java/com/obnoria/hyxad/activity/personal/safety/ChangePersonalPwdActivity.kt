/*
 * Lets a signed-in user prove who they are by phone code, email code or answers to three security
 * questions, then asks the server for a key and opens ChangePwdActivity with it. On start,
 * initData loads the user's questions, which fill questionList, set isSetSecret and label and
 * enable the answer fields. The two code buttons send requests and start their own TimeCount, and
 * any failed request cancels that timer and calls onFinish to bring the button back. The next
 * button checks the fields, builds a BaseParam from the filled routes and passes it to
 * getMySecretKey.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.view.View

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.ChangePwdActivity
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.UserParam
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.utils.KeyUtils
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MD5Utils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_change_personal_pwd.*

class ChangePersonalPwdActivity : BaseActivity(), IClickListener {

    /**
     * 是否设置密保问题
     */
    private var isSetSecret = false
    // Each timer runs for 60,000 ms with a 1,000 ms tick. The last argument picks which button it
    // drives: 1 is the phone-code button and 0 is the email-code button.
    private var timerPhone = TimeCount(this, 1000 * 60, 1000, 1)
    private var timerEmail = TimeCount(this, 1000 * 60, 1000, 0)

    override fun layoutID(): Int {
        return R.layout.activity_change_personal_pwd
    }

    // Stores this screen in the companion instance, which onDestroy clears again.
    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        instance = this
    }

    // The questions are only loaded when MyApp.userBean is present. A missing phone is sent as an
    // empty string rather than skipping the request.
    override fun initData() {
        if (MyApp.userBean != null) {
            val phone = MyApp.userBean?.phone ?: ""
            getMySecretList(phone)
        }

        titleView.btnBack.setOnClickListener(this)
        tvNext.setOnClickListener(this)
        tvGetPhoneValidCode.setOnClickListener(this)
        tvGetValidCode.setOnClickListener(this)
        tvContactServer.setOnClickListener(this)
    }

    // One handler serves every clickable view, dispatching on the view id.
    override fun onClickView(v: View?) {
        when (v?.id) {
            // 返回
            R.id.btnBack -> {
                finish()
            }

            // 获取手机号验证码
            R.id.tvGetPhoneValidCode -> {
                val phone = editPhone.text.toString().trim()

                if (phone.isEmpty()) {
                    ToastUtils.showShort("请输入手机号")
                    return
                } else if (!com.obnoria.module.util.RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }

                // The timer starts right after the request is sent, without waiting for a reply,
                // so the button is disabled from the first tick. The failure paths in getTimestamp
                // and getValidCode undo this.
                getTimestamp(phone)
                timerPhone.start()
            }

            // 获取邮箱验证码
            R.id.tvGetValidCode -> {
                val email = editEmail.text.toString().trim()

                if (email.isEmpty()) {
                    ToastUtils.showShort("请输入邮箱号码")
                    return
                } else if (!RegexUtils.isEmail(email)) {
                    ToastUtils.showShort("请输入正确的邮箱号码")
                    return
                }

                // The email button follows the same pattern as the phone button, with timerEmail
                // undone by getEmailCode on failure.
                getEmailCode(email)
                timerEmail.start()
            }

            // 下一步
            R.id.tvNext -> {
                val phone = editPhone.text.toString().trim()
                val phoneCode = editPhoneCode.text.toString().trim()
                val answer1 = editAnswer1.text.toString().trim()
                val answer2 = editAnswer2.text.toString().trim()
                val answer3 = editAnswer3.text.toString().trim()
                val email = editEmail.text.toString().trim()
                val validCode = editValidCode.text.toString().trim()

                // The first branch accepts phone plus phone code plus all three answers, and only
                // checks the phone format. The second branch accepts the same set with email and
                // email code, and only checks the email format.
                if (phone.isNotEmpty() && phoneCode.isNotEmpty() && answer1.isNotEmpty() && answer2.isNotEmpty() && answer3.isNotEmpty()) {
                    if (!com.obnoria.module.util.RegexUtils.isPhone(phone)) {
                        ToastUtils.showShort("请输入正确的手机号")
                        return
                    }
                } else if (email.isNotEmpty() && validCode.isNotEmpty() && answer1.isNotEmpty() && answer2.isNotEmpty() && answer3.isNotEmpty()) {
                    if (!RegexUtils.isEmail(email)) {
                        ToastUtils.showShort("请输入正确的邮箱号码")
                        return
                    }
                } else if (phone.isEmpty() || phoneCode.isEmpty() || email.isEmpty() || validCode.isEmpty()) {
                    if (phone.isEmpty()) {
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    } else if (phoneCode.isEmpty() && answer1.isEmpty() || answer2.isEmpty() || answer3.isEmpty()) {
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    } else if (email.isEmpty()) {
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    } else if (validCode.isEmpty() && answer1.isEmpty() || answer2.isEmpty() || answer3.isEmpty()) {
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    } else if (phone.isEmpty() || phoneCode.isEmpty() && email.isEmpty() || validCode.isEmpty()) {
                        ToastUtils.showShort("以下必填内容3选2")
                        return
                    }
                } else {
                    if (!com.obnoria.module.util.RegexUtils.isPhone(phone)) {
                        ToastUtils.showShort("请输入正确的手机号")
                        return
                    }
                    if (!RegexUtils.isEmail(email)) {
                        ToastUtils.showShort("请输入正确的邮箱号码")
                        return
                    }
                }

                val param = BaseParam()
                // Answers are only sent when all three are filled. isSetSecret becomes true only
                // after the question list loads, so before that, or while fewer than three
                // questions are held, the user is sent to bind questions and the request stops
                // here.
                if (answer1.isNotEmpty() && answer2.isNotEmpty() && answer3.isNotEmpty()) {
                    // Both this check and the index reads below rely on questionList holding at
                    // least three entries. Unlike the dialog in getMySecretList, this dialog uses
                    // startActivity, so returning from SecretSettingActivity does not trigger
                    // onActivityResult and does not reload the questions.
                    if (!isSetSecret || questionList.size < 3) {
                        CusDialog.showAlert(
                            this,
                            R.drawable.img_tc2,
                            "还未绑定密保问题，立即绑定？",
                            1,
                            object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t == 1) {
                                        startActivity(
                                            Intent(
                                                this@ChangePersonalPwdActivity,
                                                SecretSettingActivity::class.java
                                            )
                                        )
                                    }
                                }

                            })
                        return
                    }

                    val list = ArrayList<UserParam>()
                    val question1 = UserParam()
                    question1.answer = answer1
                    // Answers pair by position with the first three loaded questions. This matches
                    // the labels 1. to 3. set from questions[0] to questions[2] in getMySecretList.
                    question1.id = questionList[0].id

                    val question2 = UserParam()
                    question2.answer = answer2
                    question2.id = questionList[1].id

                    val question3 = UserParam()
                    question3.answer = answer3
                    question3.id = questionList[2].id

                    list.add(question1)
                    list.add(question2)
                    list.add(question3)
                    param.questions = list
                }

                // Each route is attached only when both of its fields are filled, so one request
                // can carry questions, mail and phone together.
                if (email.isNotEmpty() && validCode.isNotEmpty()) {
                    val mailParam = UserParam()
                    mailParam.mail = email
                    mailParam.mailCode = validCode
                    param.mail = mailParam
                }

                if (phone.isNotEmpty() && phoneCode.isNotEmpty()) {
                    val phoneParam = UserParam()
                    phoneParam.msgCode = phoneCode
                    phoneParam.phone = phone
                    param.phone = phoneParam
                }

                // The account is always the typed phone text, even on the email route where it may
                // be empty.
                param.account = phone

                getMySecretKey(param)
            }

            // 联系客服
            R.id.tvContactServer -> {
                startActivity(Intent(this, ContactCustomerActivity::class.java))
            }
        }
    }

    // Filled by getMySecretList with addAll. The next button reads indices 0 to 2 from this list.
    private var questionList = arrayListOf<QuestionBean>()

    /**
     * 获取密保问题列表
     */
    private fun getMySecretList(account: String) {
        // Loads the security questions for the given account. When the result succeeds with a
        // non-null list, isSetSecret is set even if fewer than three questions come back. The
        // answer fields are enabled and labelled only when there are three or more.
        HttpRequest<Any>().send(
            IHttpManager.request().getMySecretList(account),
            object : MyObservableSubscriber<ResultBean<List<QuestionBean>>>(this) {
                override fun onSuccess(t: ResultBean<List<QuestionBean>>) {
                    if (t.isSuccess) {
                        val questions = t.data
                        if (questions != null) {
                            isSetSecret = true
                            questionList.addAll(questions)
                            if (questions.size >= 3) {
                                editAnswer3.isEnabled = true
                                editAnswer2.isEnabled = true
                                editAnswer1.isEnabled = true
                                tvQuestionName.text = "1.%s".format(questions[0].question)
                                tvQuestionName1.text = "2.%s".format(questions[1].question)
                                tvQuestionName2.text = "3.%s".format(questions[2].question)
                            }
                        }
                    } else {
                        // On code 437 the answer fields are disabled and isSetSecret is cleared.
                        // The dialog then starts SecretSettingActivity for result with request
                        // code 1, so onActivityResult can reload the list.
                        if (t.code == 437) {
                            isSetSecret = false
                            editAnswer3.isEnabled = false
                            editAnswer2.isEnabled = false
                            editAnswer1.isEnabled = false
                            CusDialog.showAlert(
                                this@ChangePersonalPwdActivity,
                                R.drawable.img_tc2,
                                "还未绑定密保问题，立即绑定？",
                                1,
                                object : OnCallback<Int> {
                                    override fun callback(t: Int?) {
                                        if (t == 1) {
                                            startActivityForResult(
                                                Intent(
                                                    this@ChangePersonalPwdActivity,
                                                    SecretSettingActivity::class.java
                                                ), 1
                                            )
                                        }
                                    }

                                })

                        } else if (t.code == 436) {
                            CusDialog.showAlert(
                                this@ChangePersonalPwdActivity,
                                R.drawable.img_tc2,
                                "还未绑定邮箱，立即绑定？",
                                1,
                                object : OnCallback<Int> {
                                    override fun callback(t: Int?) {
                                        if (t == 1) {
                                            startActivity(
                                                Intent(
                                                    this@ChangePersonalPwdActivity,
                                                    BindEmailActivity::class.java
                                                )
                                            )
                                        }
                                    }

                                })
                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 获取系统时间
     */
    private fun getTimestamp(phone: String) {
        // Fetches a timestamp for the phone, then signs the code request with the MD5 of phone,
        // timestamp and KeyUtils.appName() joined in that order. For example, phone "p", data "t"
        // and app name "a" hash the string "pta".
        HttpRequest<Any>().send(
            IHttpManager.request().getSysTimestamp(phone, true),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        getValidCode(
                            phone, MD5Utils.encode(
                                phone + t.data + KeyUtils.appName()
                            )
                        )
                    } else {
                        ToastUtils.showShort(t.msg)

                        // cancel alone stops the ticks but leaves the button disabled with its
                        // last count. Calling onFinish by hand restores the label and enables the
                        // button again.
                        timerPhone.cancel()
                        timerPhone.onFinish()
                    }
                }

                override fun onFailed(t: String) {
                    timerPhone.cancel()
                    timerPhone.onFinish()

                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 获取手机号验证码
     */
    private fun getValidCode(phone: String, secret: String) {
        // Only failures are handled here. On success the countdown keeps running until it ends by
        // itself.
        HttpRequest<Any>().send(
            IHttpManager.request().getValidCode(phone, secret),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (!t.isSuccess) {
                        timerPhone.cancel()
                        timerPhone.onFinish()

                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    timerPhone.cancel()
                    timerPhone.onFinish()

                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 获取邮箱验证码
     */
    private fun getEmailCode(email: String) {
        HttpRequest<Any>().send(
            IHttpManager.request().getEmailCode(email, true),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (!t.isSuccess) {
                        timerEmail.cancel()
                        timerEmail.onFinish()

                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    timerEmail.cancel()
                    timerEmail.onFinish()

                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 获取密保密钥
     */
    private fun getMySecretKey(param: BaseParam) {
        // On success the returned data is passed to ChangePwdActivity as "content", with "type"
        // fixed to 1. This screen stays open underneath.
        HttpRequest<Any>().send(
            IHttpManager.request().getMySecretKey(param),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        startActivity(
                            Intent(
                                this@ChangePersonalPwdActivity,
                                ChangePwdActivity::class.java
                            ).putExtra("content", t.data).putExtra("type", 1)
                        )
                    } else ToastUtils.showShort(t.msg)
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            })
    }

    // Drives one code button's countdown. Because it holds the activity and writes to its views,
    // it has to be cancelled once the activity is destroyed.
    class TimeCount(
        private val activity: ChangePersonalPwdActivity,
        millisInFuture: Long,
        countDownInterval: Long,
        t: Int
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * 0 selects tvGetValidCode and any other value selects tvGetPhoneValidCode.
         */
        var type = 0

        init {
            type = t
        }

        override fun onFinish() {
            if (type == 0) {
                activity.tvGetValidCode.text = "获取验证码"
                activity.tvGetValidCode.isEnabled = true
            } else {
                activity.tvGetPhoneValidCode.text = "获取验证码"
                activity.tvGetPhoneValidCode.isEnabled = true
            }
        }

        /**
         * Shows the whole seconds left, using integer division. For example, 42,300 ms left shows
         * "42秒". It disables the button again on every tick.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (type == 0) {
                activity.tvGetValidCode.isEnabled = false
                activity.tvGetValidCode.text = "${millisUntilFinished / 1000}秒"
            } else {
                activity.tvGetPhoneValidCode.isEnabled = false
                activity.tvGetPhoneValidCode.text = "${millisUntilFinished / 1000}秒"
            }
        }
    }

    // Cancelling both timers stops onTick and onFinish from writing to views after the screen is
    // gone.
    override fun onDestroy() {
        super.onDestroy()
        instance = null
        timerPhone.cancel()
        timerEmail.cancel()
    }

    // Any RESULT_OK reloads the questions, whatever the request code. Only the 437 dialog starts
    // an activity for result.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (MyApp.userBean != null) {
                val phone = MyApp.userBean?.phone ?: ""
                getMySecretList(phone)
            }
        }
    }

    companion object {
        /**
         * Holds the live screen between initView and onDestroy, and is null otherwise.
         */
        var instance: ChangePersonalPwdActivity? = null
    }
}
