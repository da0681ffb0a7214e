/*
 * Lets a user whose account phone arrives in the launching intent prove their identity by
 * answering three security questions and confirming a code sent by email. initData fetches the
 * account's questions into questionList and enables the answer fields. The code button checks the
 * email, requests a code and starts TimeCount, which locks the button for a minute. The next
 * button checks every field, packs the answers (matched to questionList by position) and the email
 * code into a BaseParam, and on success opens ChangePwdActivity with the returned data. The
 * companion instance points at the live activity from initView until onDestroy.
 */
package com.obnoria.hyxad.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.UserParam
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils

class VerifyidentityActivity : BaseActivity(), IClickListener,
    View.OnClickListener {
    /**
     * A 60-second countdown that ticks once per second; it is built with this activity, so it
     * holds on to the activity whose views it updates.
     */
    val timer = TimeCount(this, 1000L * 60, 1000)
    /**
     * Filled only by getMySecretList; positions 0 to 2 line up with answer fields 1 to 3, and
     * their ids are sent back with the answers.
     */
    private var questionList: ArrayList<QuestionBean> = arrayListOf()
    /**
     * Set in initView from the "phone" extra, or the empty string if that extra is absent; it is
     * used both to fetch the questions and as the account in the key request.
     */
    private var phone = ""

    override fun onClickView(v: View?) {
        when (v?.id) {
            //返回
            R.id.btnBack -> finish()
            // The email must be non-blank and then match the email pattern, and the first failure
            // stops with a toast; the countdown starts as soon as the request is sent, not when
            // the reply arrives, so the button locks at once.
            R.id.tvGetValidCode -> {
                val email = findViewById<EditText>(R.id.editEmail).text.toString().trim()
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShort("请输入邮箱号码")
                    return
                }
                if (!RegexUtils.isEmail(email)) {
                    ToastUtils.showShort("请输入正确的邮箱号码")
                    return
                }
                getEmailCode(email)
                timer.start()
            }
            // Checks run in a fixed order (the three answers, the email, the email format with two
            // libraries, then the code), and only the first failure is shown.
            R.id.tvNext -> {
                val answer1 = findViewById<EditText>(R.id.editAnswer1).text.toString().trim()
                val answer2 = findViewById<EditText>(R.id.editAnswer2).text.toString().trim()
                val answer3 = findViewById<EditText>(R.id.editAnswer3).text.toString().trim()
                val email = findViewById<EditText>(R.id.editEmail).text.toString().trim()
                val validCode = findViewById<EditText>(R.id.editValidCode).text.toString().trim()

                if (TextUtils.isEmpty(answer1)) {
                    ToastUtils.showShort("请填写答案1")
                    return
                }
                if (TextUtils.isEmpty(answer2)) {
                    ToastUtils.showShort("请填写答案2")
                    return
                }
                if (TextUtils.isEmpty(answer3)) {
                    ToastUtils.showShort("请填写答案3")
                    return
                }
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShort("请输入邮箱号码")
                    return
                }
                if (!com.obnoria.module.util.RegexUtils.isEmail(email)) {
                    ToastUtils.showShort("请填写确认的邮箱地址")
                    return
                }
                if (!RegexUtils.isEmail(email)) {
                    ToastUtils.showShort("请输入正确的邮箱号码")
                    return
                }
                if (TextUtils.isEmpty(validCode)) {
                    ToastUtils.showShort("请输入验证码")
                    return
                }
                val baseParam = BaseParam()
                if (!TextUtils.isEmpty(answer1) && !TextUtils.isEmpty(answer2) && !TextUtils.isEmpty(
                        answer3
                    )
                ) {
                    // Each answer is paired with the question id at the same index, so answer1
                    // goes with questionList[0], answer2 with questionList[1] and answer3 with
                    // questionList[2].
                    val userParamList = arrayListOf<UserParam>()
                    val userParam1 = UserParam()
                    userParam1.answer = answer1
                    userParam1.id = questionList[0].id
                    val userParam2 = UserParam()
                    userParam2.answer = answer2
                    userParam2.id = questionList[1].id
                    val userParam3 = UserParam()
                    userParam3.answer = answer3
                    userParam3.id = questionList[2].id
                    userParamList.add(userParam1)
                    userParamList.add(userParam2)
                    userParamList.add(userParam3)
                    baseParam.questions = userParamList
                }
                // The email and its code travel together in one UserParam stored as
                // baseParam.mail.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(validCode)) {
                    val userParam = UserParam()
                    userParam.mail = email
                    userParam.mailCode = validCode
                    baseParam.mail = userParam
                }
                // The account is always set from phone, even when phone is empty.
                baseParam.account = phone
                getMySecretKey(baseParam)
            }

            R.id.tvContactServer -> {
                startActivity(Intent(this, ContactCustomerActivity::class.java))
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById(R.id.titleView))

        instance = this
        phone = intent.extras?.getString("phone") ?: ""
    }

    override fun initData() {
        // The questions are requested before the listeners are attached; the answer fields keep
        // their layout state until a successful response enables them.
        getMySecretList(phone)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<Button>(R.id.tvNext).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGetValidCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContactServer).setOnClickListener(this)
    }

    //获取邮箱验证码
    private fun getEmailCode(email: String) {
        HttpRequest().send(IHttpManager.request().getEmailCode(email, true), object :
            MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                // A successful reply does nothing here, so the countdown keeps running. On a
                // rejected reply or a transport failure, cancel stops the ticks, and because
                // CountDownTimer.cancel does not call onFinish, onFinish is called directly to
                // restore the label and re-enable the button.
                if (!t.isSuccess) {
                    timer.cancel()
                    timer.onFinish()
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                timer.cancel()
                timer.onFinish()
                ToastUtils.showShort(t)
            }
        })
    }

    //获取密保问题
    private fun getMySecretList(account: String) {
        HttpRequest().send(IHttpManager.request().getMySecretList(account), object :
            MyObservableSubscriber<ResultBean<List<QuestionBean>>>(this) {
            override fun onSuccess(t: ResultBean<List<QuestionBean>>) {
                if (t.isSuccess) {
                    t.data?.let { data ->
                        questionList.addAll(data)
                        // The fields are enabled and the labels written only when at least three
                        // questions arrive. Labels are numbered, for example "1." followed by the
                        // first question's text, and any questions past the third are not shown.
                        if (data.size >= 3) {
                            findViewById<EditText>(R.id.editAnswer3).isEnabled = true
                            findViewById<EditText>(R.id.editAnswer2).isEnabled = true
                            findViewById<EditText>(R.id.editAnswer1).isEnabled = true
                            findViewById<TextView>(R.id.tvQuestionName).text =
                                String.format("1.%s", data[0].question)
                            findViewById<TextView>(R.id.tvQuestionName2).text =
                                String.format("2.%s", data[1].question)
                            findViewById<TextView>(R.id.tvQuestionName3).text =
                                String.format("3.%s", data[2].question)
                        }
                    }
                } else {
                    // Code 437 disables all three answer fields as well as showing the server
                    // message; any other failure code only shows the message.
                    if (t.code == 437) {
                        findViewById<EditText>(R.id.editAnswer3).isEnabled = false
                        findViewById<EditText>(R.id.editAnswer2).isEnabled = false
                        findViewById<EditText>(R.id.editAnswer1).isEnabled = false
                        ToastUtils.showShort(t.msg)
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

    //获取密保秘钥
    private fun getMySecretKey(params: BaseParam) {

        HttpRequest().send(IHttpManager.request().getMySecretKey(params), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                // On success the returned data is passed as "content", with "type" set to 0, to
                // ChangePwdActivity, and this activity stays open underneath; otherwise the server
                // message is shown.
                if (t.isSuccess) {
                    startActivity(
                        Intent(
                            this@VerifyidentityActivity,
                            ChangePwdActivity::class.java
                        ).putExtra("content", t.data).putExtra("type", 0)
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
     * A static reference to the current activity, assigned in initView and cleared in onDestroy.
     */
    companion object {
        var instance: VerifyidentityActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        // Cancelling stops further onTick calls, which would otherwise look up views of the
        // destroyed activity.
        timer.cancel()
    }

    override fun layoutID(): Int {
        return R.layout.activity_verifyidentity
    }

    class TimeCount(
        private val activity: VerifyidentityActivity,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Restores the label and re-enables the button; it runs when the minute ends and is also
         * called directly by getEmailCode after a failed request.
         */
        override fun onFinish() {
            activity.findViewById<TextView>(R.id.tvGetValidCode).text = "获取验证码"
            activity.findViewById<TextView>(R.id.tvGetValidCode).isEnabled = true

        }

        /**
         * Integer division truncates the remaining time: with 45,300 ms left the label reads
         * "45秒". The button is disabled again on every tick.
         */
        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.tvGetValidCode).isEnabled = false
            activity.findViewById<TextView>(R.id.tvGetValidCode).text =
                (millisUntilFinished / 1000).toString() + "秒"
        }
    }
}
