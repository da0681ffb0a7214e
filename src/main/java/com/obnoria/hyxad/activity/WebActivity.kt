/*
 * Shows one web page under a title bar whose back button closes the screen. initData reads the
 * "type" extra: three types set a fixed title and call show, which requests a setting by key in
 * the "system_information" group and loads its codeValue into the WebView once the request
 * returns. Any other type, including a missing extra read as 0, sets the title "详情" and loads the
 * "content" extra at once, without a request.
 */
package com.obnoria.hyxad.activity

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
import kotlinx.android.synthetic.main.activity_web.*

/**
 * A page by type: 1 用户协议, 2 隐私政策 and 4 平台说明 come from the system settings; 7 shows the
 * "content" it is given (a banner's HTML or address).
 */
class WebActivity : BaseActivity(), IClickListener {

    override fun layoutID(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.btnBack.setOnClickListener(this)
    }

    override fun initData() {
        when (intent.getIntExtra("type", 0)) {
            1 -> show("用户协议", "user_agreement")
            2 -> show("隐私政策", "privacy_policy")
            4 -> show("平台说明", "platform_explain")
            else -> {
                titleView.tvTitle.text = "详情"
                WebViewUtils.webViewLoad(intent.getStringExtra("content") ?: "", webView)
            }
        }
    }

    // The title is set at once while the page arrives later. A failed call or an unsuccessful
    // result only shows a toast and leaves the WebView as it was, and a null data or codeValue is
    // passed on as an empty string.
    private fun show(title: String, key: String) {
        titleView.tvTitle.text = title
        HttpRequest().send(IHttpManager.request().getSysCode(key, "system_information"),
            object : MyObservableSubscriber<ResultBean<SysBean>>(this) {
                override fun onSuccess(t: ResultBean<SysBean>) {
                    if (t.isSuccess) {
                        WebViewUtils.webViewLoad(t.data?.codeValue ?: "", webView)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    // Only the back button is handled; clicks on any other view do nothing.
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }
}
