/*
 * Second step of changing the payment password: a "content" string handed over by the previous
 * screen is sent to the server through changePayPwd2, together with a new password that the user
 * typed twice. On a successful result, the screen closes PayPwdChangeActivity and
 * VerificationPayPwdActivity through their instance references, then closes itself, so the whole
 * change flow ends at once. A failed request or a rejected result only shows a toast, and the
 * screen stays open for another try.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_pay_pwd_change_next.*

/**
 * 支付密码二次确认界面
 */
class PayPwdChangeNextActivity : BaseActivity(), IClickListener {

    // Stays empty when the intent has no extras or no "content" key; the empty string is still
    // sent on submit.
    private var content: String = "" //上一步传入的content

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()

            R.id.tvSubmit -> {
                //密码相关校验
                val newPwd = editPwd.text.toString().trim() //新密码
                val confirmPwd = editPwd2.text.toString().trim() //确认密码
                // The checks run in order and the first one that fails shows its toast and ends
                // the click.
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtils.showShort("请输入新密码")
                    return
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtils.showShort("请输入确认密码")
                    return
                } else if (newPwd.length < 6 || confirmPwd.length < 6) {
                    ToastUtils.showShort("支付密码为6位纯数字")
                    return
                } else if (newPwd != confirmPwd) {
                    ToastUtils.showShort("两次输入密码不一致")
                    return
                }

                // Reached only when all four checks above pass.
                changePayPwd(content, newPwd) //设置新密码
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        val bundle = intent.extras
        bundle?.let {
            content = it.getString("content", "")
        }
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    override fun layoutID(): Int {
        return R.layout.activity_pay_pwd_change_next
    }

    /**
     * 修改支付密码
     * @param key 上一步传入的content
     * @param number 新支付密码
     */
    private fun changePayPwd(key: String, number: String) {
        val request = HttpRequest<ResultBean<String>>()
        val observable = IHttpManager.request().changePayPwd2(key, number)
        val subscriber = object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    ToastUtils.showShort("修改成功")
                    //关闭之前打开的支付密码相关界面
                    PayPwdChangeActivity.instance?.finish()
                    VerificationPayPwdActivity.instance?.finish()
                    finish()
                } else {
                    // Keeps the entries in place so the user can correct them and submit again.
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String) {
                ToastUtils.showShort(msg)
            }
        }

        request.send(observable, subscriber)
    }

}
