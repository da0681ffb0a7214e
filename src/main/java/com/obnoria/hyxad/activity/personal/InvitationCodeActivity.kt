/*
 * Lets the user enter an invitation code once, or view the code already set. initView makes the
 * screen read-only when the launching intent carries a non-empty shareCode. Otherwise, tapping
 * btnComplete trims the input and, if it is non-empty, submits it through setShareCode.
 * Independently, initData fetches the explanatory text under key share_ticket_desc into tvTips. A
 * successful submit reports RESULT_OK to the caller and closes the screen.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_invitation_code.*

class InvitationCodeActivity : BaseActivity(), IClickListener {
    // Code handed in by the caller; empty means no code has been set yet.
    private var shareCode = ""
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.btnComplete -> {
                // Trimming makes whitespace-only input count as empty, so it gets the prompt
                // instead of a request.
                var code = editInvitationCode.text.toString().trim()
                if (TextUtils.isEmpty(code))
                    ToastUtils.showShort("请输入邀请码")
                else
                    setShareCode(code)
            }
        }

    }

    override fun layoutID(): Int {
        return R.layout.activity_invitation_code
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        shareCode = intent.extras?.getString("shareCode") ?: ""
        // Disabling the editor and hiding btnComplete leaves no way to reach setShareCode once a
        // code exists.
        if (!TextUtils.isEmpty(shareCode)) {
            tvName.text = "已设置邀请码"
            editInvitationCode.isEnabled = false
            editInvitationCode.setText(shareCode)
            btnComplete.visibility = View.GONE
        }
    }

    override fun initData() {
        getSysCode("share_ticket_desc")
        titleView.btnBack.setOnClickListener(this)
        btnComplete.setOnClickListener(this)
    }

    /**
     * 设置邀请码
     * */
    private fun setShareCode(code: String) {
        HttpRequest().send(IHttpManager.request().setShareCode(code),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess) {
                            ToastUtils.showShort("设置成功")
                            // The result is set before finish so the caller receives RESULT_OK; an
                            // unsuccessful response or a failed request keeps the screen open with
                            // a toast.
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else
                            ToastUtils.showShort(t.msg)
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
    }


    //请求邀请说明
    private fun getSysCode(key: String) {
        // Same group, system_information, as the request in InvitationRulesActivity; only the key
        // differs.
        HttpRequest().send(IHttpManager.request().getSysCode(key, "system_information"),
                object : MyObservableSubscriber<ResultBean<SysBean>>() {
                    override fun onSuccess(t: ResultBean<SysBean>) {
                        if (t.isSuccess) {
                            t.data?.let {
                                // The value is shown as plain text, and a null data body leaves
                                // the tips unchanged.
                                tvTips.text = it.codeValue
                            }


                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
    }


}
