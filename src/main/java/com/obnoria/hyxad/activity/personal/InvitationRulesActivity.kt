/*
 * Displays the sharing rules as web content. initData requests the system_information entry keyed
 * share_rule, and the success callback loads its codeValue into webView through WebViewUtils. The
 * back button only finishes the screen. An unsuccessful response or a failed request leaves the
 * page unloaded and shows a toast.
 */
package com.obnoria.hyxad.activity.personal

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
import com.obnoria.module.utils.WebViewUtils
import kotlinx.android.synthetic.main.activity_invitation_rules.*

class InvitationRulesActivity : BaseActivity(), IClickListener {
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_invitation_rules
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
    }

    override fun initData() {
        // This key selects the rules text rather than the invitation explanation used by
        // InvitationCodeActivity.
        getSysCode("share_rule")
        titleView.btnBack.setOnClickListener(this)
    }

    //请求分享规则
    private fun getSysCode(key: String) {
        HttpRequest().send(IHttpManager.request().getSysCode(key, "system_information"),
                object : MyObservableSubscriber<ResultBean<SysBean>>(this) {
                    override fun onSuccess(t: ResultBean<SysBean>) {
                        if (t.isSuccess) {
                            t.data?.let {
                                // A null codeValue is passed as an empty string so the loader
                                // always gets a String; a null data body skips loading entirely.
                                WebViewUtils.webViewLoad(it.codeValue ?: "", webView)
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
