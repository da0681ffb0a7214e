/*
 * Screen for moving the account from an old phone number to a new one, with each number confirmed
 * by its own verification code. Requesting a code takes two chained calls: getTimestamp fetches a
 * server timestamp, then getValidCode sends the phone number together with an MD5 digest built
 * from the number, that timestamp and KeyUtils.appName(). The type argument, 0 for the old number
 * and 1 for the new one, passes through both steps and decides which of the two TimeCount timers
 * is stopped when a step fails. Each timer starts as soon as its request is sent. Submitting sends
 * both numbers and both codes to changePhone, and the companion instance exposes this screen while
 * it is alive.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.utils.KeyUtils
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.util.RegexUtils
import com.obnoria.module.utils.MD5Utils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_change_bind_phone.*

class ChangeBindPhoneActivity : BaseActivity(), IClickListener {

    // Countdown for the old number's code button (type 0). timerNew drives the new number's button
    // (type 1), so the two countdowns run independently.
    val timer = TimeCount(this@ChangeBindPhoneActivity, 60000, 1000,0)
    val timerNew = TimeCount(this@ChangeBindPhoneActivity, 60000, 1000,1)


    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.tvGetValidCode -> {//获取验证码
                val phone = editPhone.text.toString().trim()
                when {
                    phone.isEmpty() -> ToastUtils.showShort("请输入旧手机号")
                    !RegexUtils.isPhone(phone) -> ToastUtils.showShort("请输入正确的手机号")
                    else -> {
                        //获取验证码接口
                        getTimestamp(phone,0)

                        // Started before the timestamp reply arrives; getTimestamp and
                        // getValidCode cancel it if either step fails.
                        timer.start()
                    }
                }
            }
            R.id.tvGetNewValidCode ->{//新手机号
                val phone = editNewPhone.text.toString().trim()
                when {
                    phone.isEmpty() -> ToastUtils.showShort("请输入新手机号")
                    !RegexUtils.isPhone(phone) -> ToastUtils.showShort("请输入正确的手机号")
                    else -> {
                        //获取验证码接口
                        getTimestamp(phone,1)

                        timerNew.start()
                    }
                }
            }
            // Opens VerificationBindPhoneActivity without passing anything from this screen.
            R.id.tvRetrieve -> startActivity(Intent(this@ChangeBindPhoneActivity,VerificationBindPhoneActivity::class.java))
            R.id.btnRegister -> {
                val phone = editPhone.text.toString().trim()
                val code = editValidCode.text.toString().trim()
                val phoneNew = editNewPhone.text.toString().trim()
                val codeNew = editNewValidCode.text.toString().trim()
                // Fields are checked in order and only the first empty one is reported; both code
                // fields use the same message.
                when {
                    phone.isEmpty() -> ToastUtils.showShort("请输入旧手机号")
                    code.isEmpty() -> ToastUtils.showShort("请输入验证码")
                    phoneNew.isEmpty() -> ToastUtils.showShort("请输入新手机号")
                    codeNew.isEmpty() -> ToastUtils.showShort("请输入验证码")
                    else -> changePhone(phone, code, phoneNew, codeNew)
                }
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this@ChangeBindPhoneActivity, true, titleView)

        // Published in the companion object until onDestroy clears it.
        instance = this@ChangeBindPhoneActivity

    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvGetValidCode.setOnClickListener(this)
        tvGetNewValidCode.setOnClickListener(this)
        btnRegister.setOnClickListener(this)
        tvRetrieve.setOnClickListener(this)
    }

    override fun layoutID(): Int {
        return R.layout.activity_change_bind_phone
    }

    /**
     * 获取时间戳
     * */
    private fun getTimestamp(phone:String,type:Int){
        // type == 0 turns the type into the boolean the timestamp call takes: true for the old
        // number, false for the new one.
        HttpRequest().send(IHttpManager.request().getSysTimestamp(phone,type == 0),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess){
                        // The secret is the MD5 of the phone number, the returned timestamp string
                        // and the app name, joined in that order; for phone p and data d it is
                        // encode(p + d + appName).
                        getValidCode(phone,MD5Utils.encode(phone+t.data+KeyUtils.appName()),type)
                    } else {
                        ToastUtils.showShort(t.msg)
                        // Any type other than 0 is treated as the new number.
                        if (type == 0) {
                            timer.cancel()
                            timer.onFinish()
                        } else {
                            timerNew.cancel()
                            timerNew.onFinish()
                        }
                    }
                }

                override fun onFailed(t: String) {
                    if (type == 0) {
                        timer.cancel()
                        timer.onFinish()
                    } else {
                        timerNew.cancel()
                        timerNew.onFinish()
                    }
                    ToastUtils.showShort(t)
                }
            })


    }

    /**
     * 获取验证码
     * */
    private fun getValidCode(phone:String,secret:String,type:Int) {
        HttpRequest().send(IHttpManager.request().getValidCode(phone,secret),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    // Only failure needs handling here; on success the running countdown is left
                    // as it is.
                    if (!t.isSuccess){
                        if (type == 0) {
                            timer.cancel()
                            timer.onFinish()
                        } else {
                            timerNew.cancel()
                            timerNew.onFinish()
                        }
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    if (type == 0) {
                        timer.cancel()
                        timer.onFinish()
                    } else {
                        timerNew.cancel()
                        timerNew.onFinish()
                    }
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 更换手机号
     * */
    private fun changePhone(phone:String,code:String,phoneNew:String,codeNew:String) {
        HttpRequest().send(IHttpManager.request().changePhone(phone,code,phoneNew,codeNew),
            object : MyObservableSubscriber<ResultBean<String>>(this@ChangeBindPhoneActivity) {
                override fun onSuccess(t: ResultBean<String>) {
                    // On success the screen closes; a failed reply keeps it open and shows the
                    // server's message.
                    if (t.isSuccess){
                        ToastUtils.showShort("修改成功")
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

    // type is fixed for each instance and chooses which button it updates. onFinish is also called
    // directly after cancel to re-enable that button early.
    class TimeCount(private val activity: ChangeBindPhoneActivity, millisInFuture: Long, countDownInterval: Long, var type: Int) : CountDownTimer(millisInFuture, countDownInterval) {
        //计时完毕时触发
        override fun onFinish() {
            if (type == 0) {
                activity.tvGetValidCode.text = "获取验证码"
                activity.tvGetValidCode.isEnabled = true
            } else {
                activity.tvGetNewValidCode.text = "获取验证码"
                activity.tvGetNewValidCode.isEnabled = true
            }
        }
        //计时过程显示
        override fun onTick(millisUntilFinished: Long) {
            if (type == 0) {
                activity.tvGetValidCode.isEnabled = false
                // Integer division truncates, so a tick with 30,900 ms left shows 30秒.
                activity.tvGetValidCode.text = "${millisUntilFinished / 1000}秒"
            } else {
                activity.tvGetNewValidCode.isEnabled = false
                activity.tvGetNewValidCode.text = "${millisUntilFinished / 1000}秒"
            }
        }
    }

    companion object {
        /**
         * Static reference to the live screen so that other code can reach it; it is null before
         * initView and after onDestroy.
         */
        var instance: ChangeBindPhoneActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference stops the companion from holding the destroyed activity. Both
        // timers are cancelled because their callbacks write to this screen's views.
        instance = null
        timer.cancel()
        timerNew.cancel()
    }

}
