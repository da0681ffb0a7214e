/*
 * Shows a plain-text message taken from the "content" intent extra. initView fills the text and
 * initData makes the title bar's back button finish the activity.
 */
package com.obnoria.hyxad.activity.msg

import android.view.View
import android.widget.TextView
import com.obnoria.hyxad.R
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.utils.MyBarUtils

class MsgDetailActivity : BaseActivity(),IClickListener {
    private var content = ""
    override fun layoutID(): Int =R.layout.activity_msg_detail

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))
        // A missing extras bundle or a missing key both fall back to an empty string, so the text
        // view is simply blank.
        content = intent.extras?.getString("content")?:""
        findViewById<TextView>(R.id.tvContent).text = content
    }

    override fun initData() {
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack -> finish()
        }
    }
}
