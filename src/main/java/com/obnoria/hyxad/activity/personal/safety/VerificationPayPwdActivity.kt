/*
 * Verifies the user's identity before a trade password reset and obtains a reset key from the
 * server. The phone number and SMS code are always required. On top of those, the user must supply
 * either an email plus its code or answers to all three loaded security questions. Questions load
 * at start and again after the user returns from setting them, and two countdown timers lock the
 * two code buttons while a request is in flight. A successful check opens
 * PayPwdChangeNextActivity, passing the returned string as the "content" extra.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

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
import com.obnoria.hyxad.utils.KeyUtils
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MD5Utils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_verification_pay_pwd.*

class VerificationPayPwdActivity : BaseActivity(), IClickListener {

    // Holds the live activity: set in initView and cleared in onDestroy, so it is null whenever no
    // screen is alive.
    companion object {
        var instance: VerificationPayPwdActivity? = null
    }

    // True only after a successful question load with non-null data, and reset to false on code
    // 437. The answer path checks it before reading questionList.
    private var isSetSecret = false
    // Type 0 makes the timer drive the phone code button. It counts 60 s, ticking each second.
    private var timerPhone = TimeCount(this, 60000, 1000, 0)//第一个数是总时长（毫秒），后面的是间隔时间
    // Type 1 makes the timer drive the email code button instead.
    private var timerEmail = TimeCount(this, 60000, 1000, 1)//第一个数是总时长（毫秒），后面的是间隔时间
    // Filled from the server in the order the questions are shown. Indexes 0 to 2 supply the
    // question ids sent with answers 1 to 3.
    private var questionList = ArrayList<QuestionBean>()

    override fun layoutID(): Int {
        return R.layout.activity_verification_pay_pwd;
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView!!)
        instance = this
    }

    // Starts the question load with the logged-in phone as the account, or an empty string when no
    // user bean is set.
    override fun initData() {
        getMySecretList(MyApp.userBean?.phone ?: "")
        titleView!!.btnBack.setOnClickListener(this)
        tvNext.setOnClickListener(this)
        tvContactServer.setOnClickListener(this)
        tvGetPhoneValidCode.setOnClickListener(this)
        tvGetValidCode.setOnClickListener(this)
    }

    /**
     * 获取密保问题列表
     */
    private fun getMySecretList(account: String) {
        // The result decides the answer fields' enabled state and which binding prompt appears.
        // Code 437 prompts for security questions, 436 prompts for email binding, and any other
        // failure shows the server message.
        HttpRequest<ResultBean<List<QuestionBean>>>().send(
            IHttpManager.request().getMySecretList(account),
            object : MyObservableSubscriber<ResultBean<List<QuestionBean>>>(this) {

                override fun onSuccess(data: ResultBean<List<QuestionBean>>) {
                    if (data.isSuccess()) {
                        data.data?.let {
                            isSetSecret = true
                            questionList.addAll(it)
                            // The three labels and answer fields are enabled only when at least
                            // three questions arrive. Extra questions stay in questionList but are
                            // not shown.
                            if (it.size >= 3) {
                                editAnswer3.isEnabled = true
                                editAnswer2.isEnabled = true
                                editAnswer1.isEnabled = true
                                tvQuestionName.text = String.format("1.%s", it[0].question)
                                tvQuestionName2.text = String.format("2.%s", it[1].question)
                                tvQuestionName3.text = String.format("3.%s", it[2].question)
                            }
                        }
                    } else {
                        when (data.code) {
                            // Disabling the answer fields leaves email verification as the only
                            // second factor.
                            437 -> {
                                isSetSecret = false
                                editAnswer3.isEnabled = false
                                editAnswer2.isEnabled = false
                                editAnswer1.isEnabled = false
                                CusDialog.showAlert(
                                    this@VerificationPayPwdActivity,
                                    R.drawable.img_tc2,
                                    "还未绑定密保问题，立即绑定？",
                                    1,
                                    object : OnCallback<Int> {
                                        override fun callback(t: Int?) {
                                            if (t == 1) {
                                                // Request code 1 brings the result back to
                                                // onActivityResult. There, RESULT_OK reloads the
                                                // question list.
                                                startActivityForResult(
                                                    Intent(
                                                        this@VerificationPayPwdActivity,
                                                        SecretSettingActivity::class.java
                                                    ),
                                                    1
                                                )
                                            }
                                        }
                                    })
                            }
                            436 -> {
                                CusDialog.showAlert(
                                    this@VerificationPayPwdActivity,
                                    R.drawable.img_tc2,
                                    "还未绑定邮箱，立即绑定？",
                                    1,
                                    object : OnCallback<Int> {
                                        override fun callback(t: Int?) {
                                            if (t == 1) {
                                                startActivity(
                                                    Intent(
                                                        this@VerificationPayPwdActivity,
                                                        BindEmailActivity::class.java
                                                    )
                                                )
                                            }
                                        }
                                    })
                            }
                            else -> {
                                ToastUtils.showShort(data.msg)
                            }
                        }
                    }
                }

                override fun onFailed(error: String?) {
                    ToastUtils.showShort(error)
                }
            }
        )
    }

    // Dispatches every registered click. The two code buttons validate their input before sending,
    // and tvNext builds the verification request.
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.tvGetPhoneValidCode -> {
                val phone = editPhone.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!com.obnoria.module.util.RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                // The SMS code is a two-step request: a server timestamp first, then the code
                // itself. The timer starts right away and is cancelled by either step's failure.
                getTimestamp(phone)
                timerPhone.start()
            }
            R.id.tvGetValidCode -> {
                val email = editEmail.text.toString().trim()
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShort("请输入邮箱号码")
                    return
                }
                if (!RegexUtils.isEmail(email)) {
                    ToastUtils.showShort("请输入正确的邮箱号码")
                    return
                }
                // Starts the countdown straight after sending. If the send fails, getEmailCode
                // resets the button through cancel plus onFinish.
                getEmailCode(email)
                timerEmail.start()
            }
            R.id.tvContactServer -> {
                startActivity(Intent(this, ContactCustomerActivity::class.java))
            }
            // Order of checks: phone and SMS code first, then at least one complete second factor,
            // then email format. Only after those is the request assembled.
            R.id.tvNext -> {
                val phone = editPhone.text.toString().trim()
                val code = editCode.text.toString().trim()
                val answer1 = editAnswer1.text.toString().trim()
                val answer2 = editAnswer2.text.toString().trim()
                val answer3 = editAnswer3.text.toString().trim()
                val email = editEmail.text.toString().trim()
                val validCode = editValidCode.text.toString().trim()

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!com.obnoria.module.util.RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort("请输入验证码")
                    return
                }

                // Rejects only when both alternatives are incomplete. For example, an email
                // without its code but all three answers filled passes, because the answers form a
                // complete factor.
                if ((TextUtils.isEmpty(email) || TextUtils.isEmpty(validCode))
                    && (TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2) || TextUtils.isEmpty(answer3))
                ) {
                    ToastUtils.showShort("以下必填内容2选1")
                    return
                }

                // The format check runs whenever an email is typed, even when the user relies on
                // the answers.
                if (!TextUtils.isEmpty(email) && !RegexUtils.isEmail(email)) {
                    ToastUtils.showShort("请输入正确的邮箱号码")
                    return
                }

                val baseParam = BaseParam()
                // Answers go into the request only when all three are present, so a partial set is
                // left out.
                if (!TextUtils.isEmpty(answer1) && !TextUtils.isEmpty(answer2) && !TextUtils.isEmpty(answer3)) {
                    // Without loaded questions, the answers cannot be tied to ids. The user is
                    // offered the binding screen instead, and the submit stops.
                    if (!isSetSecret) {
                        CusDialog.showAlert(
                            this@VerificationPayPwdActivity,
                            R.drawable.img_tc2,
                            "还未绑定密保问题，立即绑定？",
                            1,
                            object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t == 1) {
                                        startActivityForResult(
                                            Intent(
                                                this@VerificationPayPwdActivity,
                                                SecretSettingActivity::class.java
                                            ),
                                            1
                                        )
                                    }
                                }
                            })
                        return
                    }
                    // Each answer is paired with the id of the question shown in the same
                    // position.
                    val question1 = UserParam()
                    question1.answer = answer1
                    question1.id = questionList[0].id

                    val question2 = UserParam()
                    question2.answer = answer2
                    question2.id = questionList[1].id

                    val question3 = UserParam()
                    question3.answer = answer3
                    question3.id = questionList[2].id

                    val list = ArrayList<UserParam>()
                    list.add(question1)
                    list.add(question2)
                    list.add(question3)
                    baseParam.questions = list
                }

                // Both factors can be sent together when both are complete.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(validCode)) {
                    val mail = UserParam()
                    mail.mail = email
                    mail.mailCode = validCode
                    baseParam.mail = mail
                }

                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                    val phoneParam = UserParam()
                    phoneParam.msgCode = code
                    phoneParam.phone = phone
                    baseParam.phone = phoneParam
                }


                // The account is always the logged-in user's phone, not the phone typed into
                // editPhone.
                baseParam.account = MyApp.userBean?.phone
                getMySecretKey(baseParam)
            }
        }
    }

    /**
     * 发送邮箱验证码
     */
    private fun getEmailCode(email: String) {
        // Sends the email code with a second argument of true, for the email entered in editEmail.
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().getEmailCode(email, true),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(data: ResultBean<String>) {
                    // CountDownTimer.cancel does not call onFinish, so it is called by hand to
                    // restore the button text and re-enable it.
                    if (!data.isSuccess()) {
                        timerEmail.cancel()
                        timerEmail.onFinish()
                        ToastUtils.showShort(data.msg)
                    }
                }

                override fun onFailed(error: String?) {
                    timerEmail.cancel()
                    timerEmail.onFinish()
                    ToastUtils.showShort(error)
                }
            }
        )
    }

    /**
     * 获取系统时间
     */
    private fun getTimestamp(phone: String) {
        // The timestamp returned here feeds the signature that getValidCode needs.
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().getSysTimestamp(phone, true),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(data: ResultBean<String>) {
                    if (data.isSuccess()) {
                        // The signature is the MD5 of phone, then server timestamp, then
                        // KeyUtils.appName(), joined in that order.
                        getValidCode(
                            phone,
                            MD5Utils.encode(phone + data.data + KeyUtils.appName())
                        )
                    } else {
                        ToastUtils.showShort(data.msg)
                        timerPhone.cancel()
                        timerPhone.onFinish()
                    }
                }

                override fun onFailed(error: String?) {
                    timerPhone.cancel()
                    timerPhone.onFinish()
                    ToastUtils.showShort(error)
                }
            }
        )
    }

    /**
     * 发送验证码
     */
    internal fun getValidCode(phone: String, secret: String) {
        // On failure it resets the phone timer the same way getTimestamp does, since the countdown
        // began before the first of the two requests.
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().getValidCode(phone, secret),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(data: ResultBean<String>) {
                    if (!data.isSuccess()) {
                        timerPhone.cancel()
                        timerPhone.onFinish()
                        ToastUtils.showShort(data.msg)
                    }
                }

                override fun onFailed(error: String?) {
                    timerPhone.cancel()
                    timerPhone.onFinish()
                    ToastUtils.showShort(error)
                }
            }
        )
    }

    /**
     * 获取交易密码重置密钥
     */
    private fun getMySecretKey(baseParam: BaseParam) {
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().getMySecretKey(baseParam),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(data: ResultBean<String>) {
                    if (data.isSuccess()) {
                        // The returned key string travels to the next screen as the "content"
                        // extra. This screen stays open behind it.
                        startActivity(Intent(this@VerificationPayPwdActivity, PayPwdChangeNextActivity::class.java).putExtra("content",data.data))
                    } else {
                        ToastUtils.showShort(data.msg)
                    }
                }

                override fun onFailed(error: String?) {
                    ToastUtils.showShort(error)
                }
            }
        )
    }

    // Clearing instance after the superclass teardown keeps the static field from holding a
    // destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    // Drives one of the two code buttons according to t. A value of 1 selects the email button,
    // and any other value selects the phone button. It changes views on the activity it was given
    // at construction.
    class TimeCount// 参数依次为总时长,和计时的时间间隔
        (
        private val activity: VerificationPayPwdActivity,
        millisInFuture: Long,
        countDownInterval: Long,
        t: Int
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        // Set once from the constructor argument and never changed afterwards.
        private var type = 0

        init {
            type = t
        }

        override fun onFinish() {//计时完毕时触发
            if (type == 1) {
                activity.tvGetValidCode.text = "获取验证码"
                activity.tvGetValidCode.isEnabled = true//重新获得点击
            } else {
                activity.tvGetPhoneValidCode.text = "获取验证码"
                activity.tvGetPhoneValidCode.isEnabled = true//重新获得点击
            }
        }

        // The label shows whole seconds rounded down; for example, 59400 ms left shows "59秒".
        // Disabling on every tick keeps the button locked throughout the countdown.
        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            if (type == 1) {
                activity.tvGetValidCode.isEnabled = false//防止重复点击
                activity.tvGetValidCode.text = "${millisUntilFinished / 1000}秒"
            } else {
                activity.tvGetPhoneValidCode.isEnabled = false//防止重复点击
                activity.tvGetPhoneValidCode.text = "${millisUntilFinished / 1000}秒"
            }
        }
    }

    // Reloads the questions on any RESULT_OK, whatever the request code. That is how answers
    // become available after SecretSettingActivity completes.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            getMySecretList(MyApp.userBean?.phone ?: "")
        }
    }
}
