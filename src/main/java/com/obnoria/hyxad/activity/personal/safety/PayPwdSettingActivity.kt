/*
 * First-time setting of the payment password. Two entries are checked in order (new one empty,
 * confirmation empty, either shorter than six characters, mismatch), and each click stops at the
 * first failure with a toast. Input that passes goes to the server through setPayPwd. A successful
 * result sets the cached perfectPayPassword flag, which the safety center reads for its red dot
 * and routing, and then closes the screen.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.text.TextUtils
import android.view.View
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
import kotlinx.android.synthetic.main.activity_pay_pwd_setting.*

/**
 * 设置支付密码界面
 */
class PayPwdSettingActivity : BaseActivity(), IClickListener {

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()

            R.id.tvSubmit -> {
                //密码相关校验
                val newPwd = editPwd.text.toString().trim() //密码
                val confirmPwd = editPwd2.text.toString().trim() //确认密码
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtils.showShort("请输入密码")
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

                setPayPwd(newPwd)
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    override fun layoutID(): Int {
        return R.layout.activity_pay_pwd_setting
    }

    /**
     * 设置支付密码
     */
    private fun setPayPwd(pwd: String) {
        val request = HttpRequest<ResultBean<String>>()
        val observable = IHttpManager.request().setPayPwd(pwd)
        val subscriber = object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    // When userBean is null the safe call updates nothing, so the safety center
                    // still treats the password as unset and routes back here.
                    MyApp.userBean?.perfectPayPassword = true
                    ToastUtils.showShort("设置成功")
                    finish()
                } else {
                    // A server rejection keeps the screen open with the entries intact.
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
