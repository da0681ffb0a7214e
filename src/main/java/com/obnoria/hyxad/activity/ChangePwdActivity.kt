/*
 * Sets a new password at the end of both the forgot-password flow and the personal-center flow.
 * initView reads the "content" and "type" extras. Submit validates the two fields and then sends
 * getForgetPwdChange(pwd, content). On success, type decides which earlier screens are closed
 * through their static instance references, and then this screen finishes.
 */
package com.obnoria.hyxad.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.safety.ChangePersonalPwdActivity
import com.obnoria.hyxad.activity.personal.safety.ChangePwdNewActivity
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_change_pwd.*

/**
 * 修改密码
 * 从忘记密码界面进入的
 * 个人中心进入修改密码界面进入的
 */
class ChangePwdActivity : BaseActivity(), IClickListener {
    // Passed unchanged as the second argument of the change request; it is empty when the extra is
    // missing.
    private var content:String = ""
    private var type:Int = 0//1、个人中心，其他、忘记密码进入的
    override fun layoutID(): Int {
        return R.layout.activity_change_pwd
    }

    override fun onClickView(v: View?) {
        when(v?.id){
            R.id.btnBack->{
                finish()
            }

            R.id.tvSubmit->{
                val pwd = editPwd.text.toString().trim()
                val pwd2 = editPwd2.text.toString().trim()
                // Both values are trimmed first, so "  abc12  " counts as 5 characters and is
                // rejected even when both fields match.
                if (pwd.length < 6 || pwd2.length < 6) {
                    ToastUtils.showShort("密码最少为6位数")
                    return
                }
                // Runs only after the length check, so the mismatch message appears only when both
                // entries are long enough.
                if(pwd != pwd2){
                    ToastUtils.showShort("两次输入密码不一致")
                    return
                }
                getForgetPwdChange(pwd)


            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        content = intent.extras?.getString("content") ?: ""
        // Bundle.getInt gives 0 for a missing key, and null extras also fall back to 0, so any
        // caller that doesn't pass type gets the forgot-password branch.
        type = intent.extras?.getInt("type") ?: 0
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }
    //修改密码
    private fun getForgetPwdChange(pwd:String){
        val request = HttpRequest<ResultBean<String>>()
        request.send(IHttpManager.request().getForgetPwdChange(pwd,content),object : MyObservableSubscriber<ResultBean<String>>(this@ChangePwdActivity){
            override fun onSuccess(result: ResultBean<String>) {
                // A reply with isSuccess false keeps the screen open and shows the server's msg.
                if(result.isSuccess){
                    ToastUtils.showShort("修改成功")
                    if(type == 1){
                        // The safe calls skip any screen that is not open, because each one clears
                        // its instance reference when destroyed.
                        ChangePwdNewActivity.instance?.finish()
                        ChangePersonalPwdActivity.instance?.finish()
                    } else {
                        ForgetPwdActivity.instance?.finish()
                        VerifyidentityActivity.instance?.finish()
                        // Tells the login screen that the password changed, so it can react while
                        // it stays open underneath.
                        LoginActivity.instance?.updatePwd()//修改密码成功
                    }
                    // Runs after the earlier screens are closed, so the user returns to whatever
                    // remains below the flow.
                    finish()
                } else {
                    ToastUtils.showShort(result.msg)
                }
            }

            // A transport or request failure only shows the message, and the user can submit
            // again.
            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }

        })
    }
}
