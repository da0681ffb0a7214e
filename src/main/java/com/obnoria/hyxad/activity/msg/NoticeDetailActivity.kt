/*
 * Shows a notice whose title comes from the "title" extra and whose body, from the "content"
 * extra, is rendered by WebViewUtils into a custom web view with a text colour argument. initView
 * reads both extras and stores the body in content. initData loads that stored body, so initView
 * must run first.
 */
package com.obnoria.hyxad.activity.msg

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnoria.hyxad.R
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.CusWebview
import com.obnoria.module.custom.TitleView
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.WebViewUtils

class NoticeDetailActivity : BaseActivity(),IClickListener {
    /**
     * Kept as a field because initView reads it and initData loads it; it stays empty if the extra
     * is missing.
     */
    private var content = ""
    override fun layoutID(): Int =R.layout.activity_notice_detail

    override fun initView() {
        MyBarUtils.setTitle(this, false, findViewById<TitleView>(R.id.titleView))
        content = intent.extras?.getString("content")?:""
        val title = intent.extras?.getString("title")?:""
        findViewById<TextView>(R.id.tvNoticeTitle).text = title
    }

    override fun initData() {
        // A transparent background lets the layout behind show through the web view.
        findViewById<CusWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        WebViewUtils.webViewLoad(content,findViewById<CusWebview>(R.id.webView),"#666666")
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }
}
