/*
 * Changes the payment password. The submit tap reads the current, new and confirm fields, checks
 * them in order and sends the current and new values to changePayPwd. The screen finishes on a
 * successful result and otherwise shows the server message or error. The forget link opens
 * VerificationPayPwdActivity. The companion instance field holds the live screen from initView
 * until onDestroy clears it.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils

/**
 * 修改支付密码
 */
class PayPwdChangeActivity : BaseActivity(), IClickListener {
    /**
     * Static handle to the live screen; set in initView and reset to null in onDestroy.
     */
    companion object {
        var instance: PayPwdChangeActivity? = null
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById(R.id.titleView)) //设置状态栏
        instance = this
    }

    override fun initData() {
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this) //返回
        findViewById<TextView>(R.id.tvForget).setOnClickListener(this) //忘记密码
        findViewById<Button>(R.id.tvSubmit).setOnClickListener(this) //提交
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> { //返回
                finish()
            }
            R.id.tvForget -> { //忘记密码(修改支付密码)
                startActivity(Intent(this@PayPwdChangeActivity, VerificationPayPwdActivity::class.java))
            }
            R.id.tvSubmit -> { //提交
                val oldPwd: String = findViewById<EditText>(R.id.editOldPwd).text.toString().trim() //密码
                val pwd: String = findViewById<EditText>(R.id.editPwd).text.toString().trim() //新密码
                val pwd2: String = findViewById<EditText>(R.id.editPwd2).text.toString().trim() //确认密码

                // The first failing check shows a toast and returns. The length rule rejects a new
                // or confirm value shorter than 6 characters, such as "12345". A value of 6 or
                // more characters passes this step, and only then must the new and confirm values
                // match.
                when {
                    TextUtils.isEmpty(oldPwd) -> { //密码不能为空
                        ToastUtils.showShort("请输入密码")
                        return
                    }
                    TextUtils.isEmpty(pwd) -> { //新密码不能为空
                        ToastUtils.showShort("请输入新密码")
                        return
                    }
                    TextUtils.isEmpty(pwd2) -> { //确认密码不能为空
                        ToastUtils.showShort("请输入确认密码")
                        return
                    }
                    pwd.length < 6 || pwd2.length < 6 -> { //支付密码为6位纯数字
                        ToastUtils.showShort("支付密码为6位纯数字")
                        return
                    }
                    pwd != pwd2 -> { //两次输入密码不一致
                        ToastUtils.showShort("两次输入密码不一致")
                        return
                    }
                }

                //修改支付密码
                changePayPwd(oldPwd, pwd)
            }
        }
    }

    /**
     * 修改支付密码
     *
     * @param oldPayPwd   旧密码
     * @param payPwd    新密码
     */
    private fun changePayPwd(oldPayPwd: String, payPwd: String) {
        // The confirm value is not sent. Only a success result closes the screen; any other result
        // keeps it open for another try.
        HttpRequest<ResultBean<String>>().send(
                IHttpManager.request().changePayPwd(oldPayPwd, payPwd),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess()) {
                            ToastUtils.showShort("修改成功")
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

    override fun onDestroy() {
        super.onDestroy()
        // Dropped here so the static reference does not outlive the activity.
        instance = null
    }

    override fun layoutID(): Int = R.layout.activity_pay_pwd_change
}
