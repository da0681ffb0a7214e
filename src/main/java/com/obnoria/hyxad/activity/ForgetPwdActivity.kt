/*
 * First step of password recovery. It checks the entered phone number, asks the server about that
 * user through verifyUser, and routes on the returned flags. A user with both an email and a
 * security question bound goes on to VerifyidentityActivity with the phone number. Any other user
 * gets a dialog that can open ContactCustomerActivity. The companion instance is set in initView
 * and cleared in onDestroy, so ChangePwdActivity can close this screen after a successful change.
 */
package com.obnoria.hyxad.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.util.RegexUtils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_forget_pwd.*

class ForgetPwdActivity : BaseActivity(), IClickListener {

    companion object{
        /**
         * Static handle on the live screen; it is null while no instance is open.
         */
        var instance:ForgetPwdActivity? = null
    }
    override fun layoutID(): Int {
        return R.layout.activity_forget_pwd
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }

            R.id.tvNext -> {
                val phone = editPhone.text.toString().trim()
                // The value is trimmed before this check, so input made only of spaces counts as
                // empty.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                // The phone format rule is delegated to RegexUtils.isPhone; a number that fails it
                // never reaches the server.
                if (!RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号码")
                    return
                }
                verifyUser(phone)
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // Published only once initView runs, so instance?.finish() calls from other screens do
        // nothing before that point.
        instance = this
    }

    override fun initData() {
        tvNext.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    // 验证用户 过程
    @SuppressLint("CheckResult")
    private fun verifyUser(phone: String) {
        val request = HttpRequest<ResultBean<BaseBean>>()
        request.send(
            IHttpManager.request().verifyUser(phone),
            object : MyObservableSubscriber<ResultBean<BaseBean>>(
                this@ForgetPwdActivity) {
                override fun onSuccess(result: ResultBean<BaseBean>) {
                    if (result.isSuccess) {
                        // When data is null, nothing happens and no toast is shown.
                        result.data?.let {
                            // Stops before any routing when the server reports no phone for this
                            // user.
                            if (!it.hasPhone) {
                                ToastUtils.showShort("该用户手机号不存在")
                                return
                            }
                            // Both flags must be true; for example, an email bound with no
                            // security question falls to the dialog branch.
                            if (it.isBindEmail && it.isBindQuestion) {//绑定邮箱和密保问题了
                                startActivity(
                                    Intent(
                                        this@ForgetPwdActivity,
                                        VerifyidentityActivity::class.java
                                    ).putExtra("phone", phone)
                                )
                            } else {
                                // The trailing lambda receives an int result from the dialog.
                                CusDialog.showAlert(
                                    this@ForgetPwdActivity,
                                    R.drawable.img_tc2,
                                    "您还未绑定邮箱或设置密保\n请联系客服进行申诉",
                                    1
                                ) {

                                        // Here it is the dialog's int result and shadows the outer
                                        // BaseBean; only 1 opens customer contact, and other
                                        // values are ignored.
                                        when (it) {
                                            1 -> {
                                                //联系客服
                                                startActivity(
                                                    Intent(
                                                        this@ForgetPwdActivity,
                                                        ContactCustomerActivity::class.java
                                                    )
                                                )
                                            }
                                        }


                                }
                            }
                        }
                    } else {
                        // The server's msg is shown when the verify call reports failure.
                        ToastUtils.showShort(result.msg)
                    }
                }

                // A network or request error only shows its message, and the user can tap next
                // again.
                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }

            })


    }

    // Clearing instance keeps other screens from holding or finishing a destroyed activity; their
    // instance?.finish() calls then do nothing.
    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }
}
