/*
 * Changes the login password. The submit tap reads the old, new and confirm fields, checks them in
 * order and sends the old and new values to changeLoginPwd. The screen closes on a successful
 * result; otherwise it shows the server message or error. The forget link opens
 * ChangePersonalPwdActivity instead. The companion instance field points at the live screen
 * between initView and onDestroy.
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
 * 修改密码
 */
class ChangePwdNewActivity : BaseActivity(), IClickListener {
    /**
     * Static handle to the current screen so other code can reach it; it is null before initView
     * and after onDestroy.
     */
    companion object {
        var instance: ChangePwdNewActivity? = null
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById(R.id.titleView)) //设置状态栏
        instance = this
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvForget).setOnClickListener(this) //忘记密码
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this) //返回
        findViewById<Button>(R.id.tvSubmit).setOnClickListener(this) //提交
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> { //返回
                finish()
            }
            R.id.tvForget -> { //忘记密码
                startActivity(Intent(this@ChangePwdNewActivity, ChangePersonalPwdActivity::class.java))
            }
            R.id.tvSubmit -> { //提交
                val oldPwd: String = findViewById<EditText>(R.id.editOldPwd).text.toString().trim() //旧密码
                val pwd: String = findViewById<EditText>(R.id.editPwd).text.toString().trim() //新密码
                val pwd2: String = findViewById<EditText>(R.id.editPwd2).text.toString().trim() //确认密码
                // Checking stops at the first failure with a toast, so the length rule is reached
                // only once all three fields are filled. For example, old "a", new "12345" and
                // confirm "12345" fail on length before the match test.
                when {
                    TextUtils.isEmpty(oldPwd) -> { //旧密码为空
                        ToastUtils.showShort("请输入旧密码")
                        return
                    }
                    TextUtils.isEmpty(pwd) -> { //新密码为空
                        ToastUtils.showShort("请输入新密码")
                        return
                    }
                    TextUtils.isEmpty(pwd2) -> { //确定密码为空
                        ToastUtils.showShort("请输入确认密码")
                        return
                    }
                    pwd.length < 6 || pwd2.length < 6 -> { //密码最少为6位数
                        ToastUtils.showShort("密码最少为6位数")
                        return
                    }
                    pwd != pwd2 -> { //两次输入密码不一致
                        ToastUtils.showShort("两次输入密码不一致")
                        return
                    }
                }

                //修改登陆密码
                changePwd(oldPwd, pwd)
            }
        }
    }

    /**
     * 修改密码
     *
     * @param pwd   旧密码
     * @param newPwd    新密码
     */
    private fun changePwd(pwd: String, newPwd: String) {
        // Sends only the old and new passwords; the confirm value is used just for the local match
        // check. Only a success result closes the screen, so the user can retry after a failure
        // message.
        HttpRequest<ResultBean<String>>().send(
                IHttpManager.request().changeLoginPwd(pwd, newPwd),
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
        // Cleared so the static field does not keep a destroyed activity reachable.
        instance = null
    }

    override fun layoutID(): Int = R.layout.activity_change_pwd_new
}
