/*
 * Lets the user bind a new phone number. A tap on the code button checks the number, starts a
 * 60-second countdown and asks the server for a timestamp. The number, the returned data and
 * KeyUtils.appName() are joined and passed through MD5Utils.encode to request a verification code.
 * The submit tap checks the number and code, then sends them with the intent's content string
 * through changePhone2. The shared TimeCount timer disables the code button while it runs, and
 * every failure path of the two code requests cancels it and calls onFinish to re-enable the
 * button.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.utils.KeyUtils
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.util.RegexUtils
import com.obnoria.module.utils.MD5Utils
import com.obnoria.module.utils.MyBarUtils

/**
 * 修改绑定手机(输入新手机号)
 */
class ChangePhoneActivity : BaseActivity(), IClickListener {
    /**
     * Counts down 60000 ms in 1000 ms steps; it holds the activity so its callbacks can update the
     * code button.
     */
    private var timer: TimeCount = TimeCount(this, 60000, 1000) // 总共60秒【构造CountDownTimer对象】
    /**
     * Taken from the launching intent's "content" extra, or empty when the intent, extras or key
     * is missing; sent unchanged as the third argument of changePhone2.
     */
    private var content: String = ""

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView)) //设置状态栏
        content = intent?.extras?.getString("content") ?: ""
    }

    override fun initData() {
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this) //返回
        findViewById<Button>(R.id.tvSubmit).setOnClickListener(this) //保存
        findViewById<TextView>(R.id.tvGetNewValidCode).setOnClickListener(this) //获取验证码
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> { //返回
                finish()
            }
            // Checks run in order and the first failure shows a toast and returns, so no request
            // is made and the timer does not start.
            R.id.tvGetNewValidCode -> { //获取验证码
                val tel: String = findViewById<EditText>(R.id.editNewPhone).text.toString().trim() //手机号码

                when {
                    TextUtils.isEmpty(tel) -> {
                        ToastUtils.showShort("请输入手机号码")
                        return
                    }
                    !RegexUtils.isPhone(tel) -> { //手机号不正确
                        ToastUtils.showShort("请输入正确的手机号")
                        return
                    }
                }

                //获取时间戳
                getTimestamp(tel)

                // The countdown starts as soon as the request is sent, not when it answers; if
                // either request later fails, its callback resets the button.
                timer.start()
            }
            R.id.tvSubmit -> { //提交
                val tel: String = findViewById<EditText>(R.id.editNewPhone).text.toString().trim() //手机号码
                val validCode: String = findViewById<EditText>(R.id.editNewValidCode).text.toString().trim() //验证码

                // Uses the same number checks as the code button, then rejects an empty code; the
                // code's format is left to the server.
                when {
                    TextUtils.isEmpty(tel) -> { //手机号码不能为空
                        ToastUtils.showShort("请输入手机号码")
                        return
                    }
                    !RegexUtils.isPhone(tel) -> { //手机号不正确
                        ToastUtils.showShort("请输入正确的手机号")
                        return
                    }
                    TextUtils.isEmpty(validCode) -> { //验证码
                        ToastUtils.showShort("请输入验证码")
                        return
                    }
                }

                //改变手机号码
                changePhone(tel, validCode)
            }
        }
    }

    /**
     * 获取时间戳
     *
     * @param phoneNum
     */
    private fun getTimestamp(phoneNum: String) {
        // First of two chained requests: on success the returned data is joined as phone + data +
        // KeyUtils.appName(), passed through MD5Utils.encode and given to getValidCode. For
        // example, phone 13800000000 and data 1700 give encode("13800000000" + "1700" + appName).
        HttpRequest<ResultBean<String>>().send(
                IHttpManager.request().getSysTimestamp(phoneNum, false),
                object : MyObservableSubscriber<ResultBean<String>>() {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess()) {
                            getValidCode(phoneNum, MD5Utils.encode(phoneNum + t.data + KeyUtils.appName()))
                        } else {
                            ToastUtils.showShort(t.msg)
                            // CountDownTimer.cancel does not invoke onFinish, so it is called
                            // directly to restore the button label and enable the button.
                            timer.cancel()
                            timer.onFinish()
                        }
                    }

                    override fun onFailed(error: String) {
                        timer.cancel()
                        timer.onFinish()
                        ToastUtils.showShort(error)
                    }
                }
        )
    }

    /**
     * 获取验证码
     *
     * @param phoneNum
     * @param code
     */
    private fun getValidCode(phoneNum: String, code: String) {
        HttpRequest<ResultBean<String>>().send(
                IHttpManager.request().getValidCode(phoneNum, code),
                object : MyObservableSubscriber<ResultBean<String>>() {
                    override fun onSuccess(t: ResultBean<String>) {
                        // Only a failed response needs handling; on success the countdown keeps
                        // running while the user waits for the code.
                        if (!t.isSuccess()) {
                            timer.cancel()
                            timer.onFinish()
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(error: String) {
                        timer.cancel()
                        timer.onFinish()
                        ToastUtils.showShort(error)
                    }
                }
        )
    }

    /**
     * 改变手机号码
     *
     * @param mobile
     * @param validCode
     */
    private fun changePhone(mobile: String, validCode: String) {
        HttpRequest<ResultBean<String>>().send(
                IHttpManager.request().changePhone2(mobile, validCode, content),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess()) {
                            ToastUtils.showShort("修改成功")
                            // Closes the earlier screens of the flow through their static instance
                            // fields when those are set, then closes this one.
                            ChangeBindPhoneActivity.instance?.finish()
                            VerificationBindPhoneActivity.instance?.finish()
                            finish()
                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(error: String) {
                        ToastUtils.showShort(error)
                    }
                }
        )
    }

    /**
     * Drives the code button's state: while ticking, the button stays disabled and shows the whole
     * seconds left; onFinish restores the label and enables it.
     */
    class TimeCount(private val activity: ChangePhoneActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            activity.findViewById<TextView>(R.id.tvGetNewValidCode).text = "获取验证码"
            activity.findViewById<TextView>(R.id.tvGetNewValidCode).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.tvGetNewValidCode).isEnabled = false
            // Integer division truncates, so 45300 ms left shows "45秒".
            activity.findViewById<TextView>(R.id.tvGetNewValidCode).text = (millisUntilFinished / 1000).toString() + "秒"
        }
    }

    override fun layoutID(): Int = R.layout.activity_change_phone

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so no timer callback touches this activity's views after it is
        // destroyed.
        timer.cancel()
    }
}
