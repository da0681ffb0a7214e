/*
 * Runs a login screen with two modes, SMS code (page 0) and password (page 1), switched by two
 * tabs with an underline cursor that slides between them. initView builds the tappable agreement,
 * privacy and register links, and initData places the cursor and routes the clicks to onClickView.
 * Requesting a code calls getTimestamp and then getValidCode, while the 60-second TimeCount starts
 * at once and is reset on any failure. Login fills paramMap for the current mode and posts it; on
 * success it stores the user and token, sets the push alias and opens MainActivity.
 */
package com.obnoria.hyxad.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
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
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MD5Utils
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), IClickListener {

    // Pixel width of the underline bitmap, read in initCursor and used by checkTab to work out how
    // far one tab step moves.
    private var lineWidth: Int = 0
    // Left margin that centres the underline under a tab. It is also the cursor's resting x for
    // page 0.
    private var offset: Float = 0f

    //0 - 验证码登录界面
    //1 - 密码登录界面
    var page = 0
    // Request body for login(). It is cleared on every login tap, so keys from the other mode
    // never carry over.
    private val paramMap = HashMap<String, String>()
    override fun layoutID(): Int = R.layout.activity_login
    // A 60 000 ms countdown ticking every 1 000 ms that locks the get-code button. It holds this
    // activity, so onDestroy cancels it.
    val timer = TimeCount(this@LoginActivity, 60000, 1000)

    // Publishes this activity through the companion instance, then builds the three link texts as
    // plain prefixes followed by appended ClickableSpans.
    override fun initView() {
        instance = this
        // 用户协议
        tvAgreement.text = "登录即表示阅读同意"
        // The span covers the whole bracketed string. Clicking it clears the tap highlight and
        // opens WebActivity with type 1; the privacy span uses type 2.
        val protocol = SpannableString("《用户协议》")
        //添加点击事件
        protocol.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                tvAgreement.highlightColor = ContextCompat.getColor(this@LoginActivity, R.color.transparent)
                startActivity(Intent(this@LoginActivity, WebActivity::class.java).putExtra("type", 1))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drops the default link underline and paints the span blue, overriding the link
                // styling from super.
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.blue)
            }
        }, 0, protocol.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.append(protocol)
        tvAgreement.append("和")
        val privacy = SpannableString("《隐私政策》")
        //添加点击事件
        privacy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                tvAgreement.highlightColor = ContextCompat.getColor(this@LoginActivity, R.color.transparent)
                startActivity(Intent(this@LoginActivity, WebActivity::class.java).putExtra("type", 2))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.blue)
            }
        }, 0, privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.append(privacy)
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the links could not be tapped.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        //立即注册
        tvToRegister.text = "没有账号？"
        // Same span pattern, but it opens RegisterActivity and needs its own movement method on
        // tvToRegister.
        val register = SpannableString("立即注册")
        //添加点击事件
        register.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                tvToRegister.highlightColor = ContextCompat.getColor(this@LoginActivity, R.color.transparent)
                startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.blue)
            }
        }, 0, register.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvToRegister.append(register)
        tvToRegister.movementMethod = LinkMovementMethod.getInstance()
    }

    // Each of the five controls uses this activity as its listener, and onClickView tells them
    // apart by view id. initCursor must run here so the cursor starts under the first tab.
    override fun initData() {
        ImageLoader.showImage(this, R.drawable.img_bag, imgBg)
        initCursor()
        tvValidCodeLogin.setOnClickListener(this)
        tvPwdLogin.setOnClickListener(this)
        tvGetValidCode.setOnClickListener(this)
        tvToLogin.setOnClickListener(this)
        tvForget.setOnClickListener(this)
    }

    private fun initCursor() {
        val bmpW = BitmapFactory.decodeResource(this.resources, R.drawable.icon_underline).width// 白线图片宽度
        lineWidth = bmpW

        val screenW = ScreenUtils.getScreenWidth()// 获取屏幕宽度
        // The screen width minus 100dp is split between two tabs, then the bitmap width is taken
        // away and the rest halved to centre it. This is integer maths. For example, 1080 px and
        // 300 px at density 3 with a 60 px bitmap gives (390 − 60) / 2 = 165.
        offset = (((screenW - SizeUtils.dp2px(100f)) / 2 - bmpW) / 2).toFloat()// 计算偏移量

        // There is no duration, so the cursor jumps to offset at once. fillAfter keeps it there,
        // since the view's own position stays at 0.
        val animation = TranslateAnimation(0f, offset, 0f, 0f)
        animation.fillAfter = true // true:图片停在动画结束位置
        imgCursor.startAnimation(animation)
    }

    private fun checkTab(index: Int) {
        // One tab width equals the two margins plus the bitmap: 165 · 2 + 60 = 390 in the example.
        // Going from page 0 to page 1 animates x from 165 to 555.
        val one = (offset * 2 + lineWidth).toInt()// 白线一个对应的移动的偏移量
        // 白线偏移的起始位置和结束位置
        val animation = TranslateAnimation(one * page + offset, one * index + offset, 0f, 0f)
        animation.fillAfter = true // True:图片停在动画结束的位置
        animation.duration = 300
        imgCursor.startAnimation(animation)
        // page must be updated after the animation is built, because the start x is read from the
        // old page.
        page = index
        // Page 0 hides the password field and the forget link and shows the code row. Page 1 does
        // the reverse. The active tab is made bold, 16sp and yellow, and the other is normal
        // weight at 14sp.
        when (page) {
            0 -> {
                tvForget.visibility = View.INVISIBLE
                tvTipValidCode.text = "验证码"
                editPwd.visibility = View.GONE
                linValidCode.visibility = View.VISIBLE
                tvValidCodeLogin.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvValidCodeLogin.textSize = 16f
                tvPwdLogin.textSize = 14f
                tvPwdLogin.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvPwdLogin.setTextColor(Color.parseColor("#333333"))
                tvValidCodeLogin.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.yellow))
            }
            1 -> {
                tvForget.visibility = View.VISIBLE
                tvTipValidCode.text = "密码"
                editPwd.visibility = View.VISIBLE
                linValidCode.visibility = View.GONE
                tvPwdLogin.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvPwdLogin.textSize = 16f
                tvValidCodeLogin.textSize = 14f
                tvValidCodeLogin.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvValidCodeLogin.setTextColor(Color.parseColor("#333333"))
                tvPwdLogin.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.yellow))
            }
        }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.tvValidCodeLogin -> checkTab(0)
            R.id.tvPwdLogin -> checkTab(1)
            R.id.tvGetValidCode -> {
                // The phone number is checked for empty first and then for format. The countdown
                // starts only after both checks pass.
                val phone = editPhone.text.toString().trim()
                when {
                    TextUtils.isEmpty(phone) -> ToastUtils.showShort("请输入手机号")
                    !RegexUtils.isPhone(phone) -> ToastUtils.showShort("请输入正确的手机号")
                    else -> {
                        getTimestamp(phone)
                        // The timer starts before the timestamp request returns. If the request
                        // fails, the error handlers cancel it and reset the button.
                        timer.start()
                    }
                }
            }
            R.id.tvToLogin -> {
                paramMap.clear()
                val phone = editPhone.text.toString().trim()
                val code = editValidCode.text.toString().trim()
                val pwd = editPwd.text.toString().trim()
                when {
                    TextUtils.isEmpty(phone) -> ToastUtils.showShort("请输入手机号")
                    !RegexUtils.isPhone(phone) -> ToastUtils.showShort("请输入正确的手机号")
                    else -> {
                        paramMap["account"] = phone
                        if (page == 0) {
                            if (TextUtils.isEmpty(code)) {
                                ToastUtils.showShort("请输入验证码")
                                return
                            }
                            paramMap["msgCode"] = code
                            paramMap["guide"] = "phone"
                        } else {
                            if (TextUtils.isEmpty(pwd)) {
                                ToastUtils.showShort("请输入密码")
                                return
                            }
                            // The trimmed password must be at least 6 characters, so 5 characters
                            // after trimming is refused before any request is sent.
                            if (pwd.length < 6) {
                                ToastUtils.showShort("密码最少为6位数")
                                return
                            }
                            paramMap["guide"] = "account"
                            paramMap["password"] = pwd
                        }
                        // Reached only after every check for the current mode has passed. Each
                        // failing check shows a toast and returns early.
                        login()
                    }
                }
            }
            R.id.tvForget ->{
                startActivity(Intent(this, ForgetPwdActivity::class.java))
            }
        }
    }

    private fun login() {
        HttpRequest().send(IHttpManager.request().login(paramMap),
                object : MyObservableSubscriber<ResultBean<UserBean>>(this) {
                    // isSuccess decides between moving on and showing the server message. Even
                    // with null data, a success still opens MainActivity.
                    override fun onSuccess(t: ResultBean<UserBean>) {
                        if (t.isSuccess) {
                            //登录成功
                            if (t.data != null) {
                                MyApp.setUserBean(t.data!!)
                                // The token is saved under the Constance.TOKEN.v2 key, and an
                                // empty string is stored if it is missing.
                                ShareUtils.saveContent(MyApp.instance, Constance.TOKEN.v2, t.data?.token ?: "")
                                // Sets the push alias to the user id, with 1 as the sequence
                                // number passed to the push library.
                                JPushInterface.setAlias(this@LoginActivity, 1, t.data?.id ?: "")
                                LogUtils.e("====别名===" + (t.data?.id ?: ""))
                            }
                            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                            // finish removes login from the back stack, so Back from MainActivity
                            // does not return here.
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

    // First step of the code request. The server timestamp is joined with the phone and
    // KeyUtils.appName(), and that string is MD5-hashed to give the secret for getValidCode.
    private fun getTimestamp(phone: String) {
        HttpRequest().send(IHttpManager.request().getSysTimestamp(phone, true),
                object : MyObservableSubscriber<ResultBean<String>>() {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess) {
                            getValidCode(phone, MD5Utils.encode(phone + t.data + KeyUtils.appName()))
                        } else {
                            ToastUtils.showShort(t.msg)
                            // CountDownTimer.cancel does not call onFinish, so it is called by
                            // hand to restore the button text and enable it.
                            timer.cancel()
                            timer.onFinish()
                        }
                    }

                    override fun onFailed(t: String) {
                        timer.cancel()
                        timer.onFinish()
                        ToastUtils.showShort(t)
                    }

                })
    }

    // Second step of the code request. On success nothing changes and the countdown keeps running;
    // any failure resets the button as in getTimestamp.
    private fun getValidCode(phone: String, secret: String) {
        HttpRequest().send(IHttpManager.request().getValidCode(phone, secret),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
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

    // Drives the get-code button through the activity it is given, so that activity's views must
    // still exist when it ticks.
    class TimeCount(private val activity: LoginActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            activity.tvGetValidCode.text = "获取验证码"
            activity.tvGetValidCode.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            activity.tvGetValidCode.isEnabled = false
            // The remaining milliseconds are shown as whole seconds, rounded down: 59 400 shows
            // "59秒".
            activity.tvGetValidCode.text = "${millisUntilFinished / 1000}秒"
        }

    }

    companion object {
        /**
         * Set in initView and cleared in onDestroy, so it is null whenever no login screen is
         * alive.
         */
        var instance: LoginActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        // Cancelling stops further ticks that would otherwise touch the destroyed activity's
        // views.
        timer.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Clears only the password field; the phone and code fields are left as they are.
    fun updatePwd(){
        editPwd.setText("")
    }
}
