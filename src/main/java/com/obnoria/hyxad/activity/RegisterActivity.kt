/*
 * Runs a phone-number registration screen: it checks the phone, SMS code, both password fields and
 * the agreement checkbox, then registers and, on success, stores the user and token and opens
 * MainActivity. Requesting a code is a two-step chain: getTimestamp fetches a server timestamp,
 * then getValidCode sends the signed request. A 60-second TimeCount locks the "get code" button
 * meanwhile. Any failure in that chain cancels the timer and calls onFinish by hand to restore the
 * button. initView builds the clickable agreement text, initData attaches the click listeners, and
 * onDestroy stops the timer.
 */
package com.obnoria.hyxad.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MainActivity
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.utils.KeyUtils
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.enumer.Constance
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.http.ShareUtils
import com.obnoria.module.util.RegexUtils
import com.obnoria.module.utils.MD5Utils
import com.obnoria.module.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity(), IClickListener {

    // One timer lives as long as the activity, counting 60 seconds in one-second ticks; onTick
    // keeps the button disabled, so a new request is only possible after onFinish.
    val timer: TimeCount = TimeCount(this, 60 * 1000, 1000)

    // The back button, the agreement row, the register button and the code button all route here;
    // any other id matches no branch and does nothing.
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            // Tapping anywhere on the row flips the checkbox, so the label toggles agreement too.
            R.id.linAgree -> cbSelect.isChecked = !cbSelect.isChecked
            R.id.btnRegister -> {
                // Every field is trimmed, so input made only of spaces counts as empty.
                val phone = editPhone.text.toString().trim()
                val msgCode = editValidCode.text.toString().trim()
                val password = editPwd.text.toString().trim()
                val password2 = editPwd2.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                } else if (!RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }

                if (TextUtils.isEmpty(msgCode)) {
                    ToastUtils.showShort("请输入验证码")
                    return
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShort("请输入密码")
                    return
                }

                if (TextUtils.isEmpty(password2)) {
                    ToastUtils.showShort("请输入密码")
                    return
                }

                // Runs only after both fields are non-empty; for example "12345" is rejected,
                // while "123456" passes if the second field matches.
                if (password.length < 6 || password2.length < 6) {
                    ToastUtils.showShort("密码最少为6位数")
                    return
                }

                if (password != password2) {
                    ToastUtils.showShort("两次输入密码不一致")
                    return
                }

                // Agreement is checked last, so field errors are reported before it.
                if (!cbSelect.isChecked) {
                    ToastUtils.showShort("请选择同意用户协议和隐私政策")
                    return
                }
                register(phone, msgCode, password)
            }
            R.id.tvGetValidCode -> {
                val phone = editPhone.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                } else if (!RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                // The countdown starts as soon as the request is sent, not when it succeeds; the
                // failure callbacks undo it.
                getTimestamp(phone)
                timer.start()
            }
        }
    }

    // The timestamp returned for the phone becomes part of the signature handed to getValidCode,
    // so a code is never requested without it.
    private fun getTimestamp(phone: String) {
        HttpRequest<ResultBean<String>>().send(IHttpManager.request().getSysTimestamp(phone, false), object : MyObservableSubscriber<ResultBean<String>>(this@RegisterActivity) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    // The code request is signed with an MD5 of phone, server timestamp and app name
                    getValidCode(phone, MD5Utils.encode(phone + t.data + KeyUtils.appName()))
                } else {
                    ToastUtils.showShort(t.msg)
                    // cancel only stops further ticks; calling onFinish directly puts back the
                    // button label and re-enables it, which cancel alone does not do.
                    timer.cancel()
                    timer.onFinish()
                }
            }

            override fun onFailed(t: String?) {
                timer.cancel()
                timer.onFinish()
                ToastUtils.showShort(t)
            }
        })
    }

    // A successful response shows nothing, and the running countdown is the only feedback; only a
    // rejection or a network failure resets the button.
    private fun getValidCode(phone: String, secret: String?) {
        HttpRequest<ResultBean<String>>().send(IHttpManager.request().getValidCode(phone, secret), object : MyObservableSubscriber<ResultBean<String>>() {
            override fun onSuccess(t: ResultBean<String>) {
                if (!t.isSuccess) {
                    timer.cancel()
                    timer.onFinish()
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                timer.cancel()
                timer.onFinish()
                ToastUtils.showShort(t)
            }
        })
    }

    private fun register(phone: String, msgCode: String, password: String) {
        HttpRequest<ResultBean<UserBean>>().send(IHttpManager.request().register(phone, msgCode, password), object : MyObservableSubscriber<ResultBean<UserBean>>() {
            override fun onSuccess(t: ResultBean<UserBean>) {
                if (t.isSuccess) {
                    // If data is null, storing the user and token is skipped but navigation still
                    // happens.
                    t.data?.apply {
                        MyApp.userBean = this
                        // A null token is saved as an empty string, so the stored value is never
                        // null.
                        ShareUtils.saveContent(MyApp.instance, Constance.TOKEN.v2, token ?: "")
                    }
                    // Closes the login screen through its static instance, if one is set, so it
                    // does not stay on the back stack under MainActivity.
                    LoginActivity.instance?.finish()
                    startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    override fun layoutID(): Int {
        return R.layout.activity_register
    }

    // The agreement text is assembled by appending two clickable spans; the movement method set at
    // the end is what lets the spans receive taps.
    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        tvAgreement.text = "我已阅读并同意"
        val agreement = SpannableString("《用户协议》")
        agreement.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A transparent highlight hides the selection background that would otherwise
                // flash on the tapped link.
                tvAgreement.setHighlightColor(ContextCompat.getColor(this@RegisterActivity, R.color.transparent))
                // The "type" extra picks the document WebActivity shows: 1 for this agreement, 2
                // for the privacy link.
                startActivity(Intent(this@RegisterActivity, WebActivity::class.java).putExtra("type", 1))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false//是否显示下划线
                ds.color = ContextCompat.getColor(this@RegisterActivity, R.color.blue)//设置文字的颜色
            }
        }, 0, agreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.append(agreement)
        tvAgreement.append("和")
        val privacy = SpannableString("《隐私政策》")
        privacy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                tvAgreement.setHighlightColor(ContextCompat.getColor(this@RegisterActivity, R.color.transparent))
                startActivity(Intent(this@RegisterActivity, WebActivity::class.java).putExtra("type", 2))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false//是否显示下划线
                ds.color = ContextCompat.getColor(this@RegisterActivity, R.color.blue)//设置文字的颜色
            }
        }, 0, privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.append(privacy)
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    // Listeners are attached here, so clicks reach onClickView only after initData runs.
    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        linAgree.setOnClickListener(this)
        btnRegister.setOnClickListener(this)
        tvGetValidCode.setOnClickListener(this)
    }

    // Cancelling stops the ticks so that onTick no longer touches the views of a destroyed
    // activity.
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    // A nested class rather than inner, so it reaches the views through the activity passed in.
    class TimeCount(private val activity: RegisterActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            activity.tvGetValidCode.text = "获取验证码"
            activity.tvGetValidCode.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            activity.tvGetValidCode.isEnabled = false
            // Integer division turns milliseconds into whole seconds: 59500 ms remaining shows as
            // 59 followed by the seconds suffix.
            activity.tvGetValidCode.text = (millisUntilFinished / 1000).toString() + "秒"
        }
    }
}
