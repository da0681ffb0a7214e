/*
 * Screen for binding an email address to the current account: the user enters an address, asks for
 * a verification code, then submits the address and the code. Clicks arrive through onClickView,
 * which checks the input before it calls getEmailCode or bindEmail. The shared TimeCount disables
 * the code button for 60 seconds as soon as a code request is sent. Any failure of that request
 * cancels the countdown and calls onFinish to re-enable the button at once. A successful bind
 * marks perfectMail on the app-wide user and closes the screen.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.os.CountDownTimer
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_bind_email.*

/**
 * 绑定邮箱
 * */
class BindEmailActivity: BaseActivity(), IClickListener {

    // A single 60-second countdown that ticks every second, shared by the click handler, the code
    // request callbacks and onDestroy.
    private var timer = TimeCount(this@BindEmailActivity,60000, 1000)

    override fun onClickView(view: View?) {
        when(view?.id) {
            R.id.btnBack -> finish()
            R.id.tvGetValidCode -> {//获取验证码
                val email = editEmail.text.toString().trim()
                // Checks run in order, so an empty field is reported before a bad format and only
                // one toast appears.
                when {
                    email.isEmpty() -> ToastUtils.showShort("请输入邮箱账号")
                    !RegexUtils.isEmail(email) -> ToastUtils.showShort("请输入正确的邮箱账号")
                    else -> {
                        //获取验证码接口
                        getEmailCode(email)

                        // The countdown starts right after the request is sent, without waiting
                        // for the reply; the callbacks in getEmailCode undo it if the request
                        // fails.
                        timer.start()
                    }
                }
            }
            R.id.tvSubmit -> {//绑定
                val email = editEmail.text.toString().trim()
                val validCode = editValidCode.text.toString().trim()
                when {
                    email.isEmpty() -> ToastUtils.showShort("请输入邮箱账号")
                    !RegexUtils.isEmail(email) -> ToastUtils.showShort("请输入正确的邮箱账号")
                    validCode.isEmpty() -> ToastUtils.showShort("请输入验证码")
                    else -> bindEmail(email,validCode)
                }
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this@BindEmailActivity, true, titleView)
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        tvGetValidCode.setOnClickListener(this)

    }

    override fun layoutID(): Int {
        return R.layout.activity_bind_email
    }

    /**
     * 获取验证码
     * */
    private fun getEmailCode(email:String) {
        HttpRequest().send(IHttpManager.request().getEmailCode(email,false),
            object : MyObservableSubscriber<ResultBean<String>>(this@BindEmailActivity) {
                override fun onSuccess(t: ResultBean<String>) {
                    // A reply that arrives but reports failure is handled like a network failure.
                    if (!t.isSuccess) {
                        timer.cancel()
                        // cancel alone does not run onFinish, so it is called directly to restore
                        // the button text and enable the button.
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

    /**
     * 绑定邮箱
     * */
    private fun bindEmail(email:String,code:String) {
        HttpRequest().send(IHttpManager.request().bindEmail(email,code),
            object : MyObservableSubscriber<ResultBean<String>>(this@BindEmailActivity) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        // Updates the cached user in memory so other screens can see the email as
                        // bound; when no user is cached, the ?. skips the update.
                        MyApp.userBean?.perfectMail = true
                        ToastUtils.showShort("绑定成功")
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

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks once the screen is gone, because onTick and onFinish write to its
        // views.
        timer.cancel()
    }

    // Drives the activity's tvGetValidCode button. With 60000 and 1000, a tick with 59,400 ms left
    // shows 59秒, because the division truncates.
    class TimeCount(private val activity: BindEmailActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        //计时完毕时触发
        override fun onFinish() {
            activity.tvGetValidCode.text = "获取验证码"
            activity.tvGetValidCode.isEnabled = true
        }
        //计时过程显示
        override fun onTick(millisUntilFinished: Long) {
            activity.tvGetValidCode.isEnabled = false
            activity.tvGetValidCode.text = "${millisUntilFinished / 1000}秒"
        }
    }
}
