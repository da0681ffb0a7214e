/*
 * Shows customer-service contact text. A non-empty "content" extra is displayed directly;
 * otherwise the text is fetched as system code "contact_customer" of type "tooltip_text", and its
 * codeValue is displayed. Only the back button is wired for clicks.
 */
package com.obnoria.hyxad.activity.personal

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

import kotlinx.android.synthetic.main.activity_contact_customer.*

/**
 * 描述:联系客服
 */
class ContactCustomerActivity : BaseActivity(), IClickListener {
    var contactContent = ""

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this,true,titleView)
    }

    override fun initData() {
        // Missing extras or a missing "content" key both give an empty string, which triggers the
        // server fetch.
        contactContent = intent.extras?.getString("content") ?: ""
        if (!TextUtils.isEmpty(contactContent)) {
            tvInformation.text = contactContent
        } else {
            getSysCode("contact_customer")
        }
        titleView.btnBack.setOnClickListener(this)
    }

    private fun getSysCode(key: String) {
        HttpRequest<ResultBean<SysBean>>().send(IHttpManager.request().getSysCode(key, "tooltip_text"), object : MyObservableSubscriber<ResultBean<SysBean>>(this) {
            override fun onSuccess(t: ResultBean<SysBean>) {
                if (t.isSuccess) {
                    t.data?.let {
                        // Turns literal backslash-n sequences in the server text into real line
                        // breaks; a null codeValue sets the text to null, which shows nothing.
                        tvInformation.text = it.codeValue?.replace("\\n", "\n")
                    }
                } else {
                    // A server-side refusal shows its msg and leaves tvInformation unchanged.
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

        })
    }

    override fun layoutID(): Int {
        return R.layout.activity_contact_customer
    }
}
