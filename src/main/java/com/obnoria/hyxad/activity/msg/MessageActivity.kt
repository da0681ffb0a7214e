/*
 * Shows the four kinds of message with unread badges and opens the list for one kind when its row
 * is tapped. The counts are fetched again on every onResume, so coming back from a list shows what
 * was read there. A successful fetch with data fills each badge through showNum and then posts
 * UPDATE_MSG_NUM on EventBus. A failed fetch, or a result without data, leaves the badges as they
 * were.
 */
package com.obnoria.hyxad.activity.msg

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.NoticeBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_message.*
import org.greenrobot.eventbus.EventBus

/**
 * 消息中心: the four kinds of message with their unread counts; each opens MessageListActivity at
 * its index (0 系统消息, 1 审核通知, 2 平台回复, 3 调研消息).
 */
class MessageActivity : BaseActivity(), IClickListener {

    override fun layoutID(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.btnBack.setOnClickListener(this)
        linSys.setOnClickListener(this)
        linAudit.setOnClickListener(this)
        linPlatform.setOnClickListener(this)
        linResearch.setOnClickListener(this)
    }

    /**
     * Nothing is loaded here, because onResume also runs on the first showing and fetches the
     * counts then.
     */
    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        getMsgNum()
    }

    private fun getMsgNum() {
        HttpRequest().send(IHttpManager.request().getMsgNum(), object : MyObservableSubscriber<ResultBean<NoticeBean>>() {
            override fun onSuccess(t: ResultBean<NoticeBean>) {
                val data = t.data
                if (t.isSuccess && data != null) {
                    showNum(tvSysNum, data.sysCount)
                    showNum(tvAuditNum, data.auditCount)
                    showNum(tvPlatformNum, data.platformCount)
                    showNum(tvResearchNum, data.researchCount)
                    // The home screen's badge follows what was read here.
                    EventBus.getDefault().post(MessageBean(CMD.UPDATE_MSG_NUM))
                }
            }

            // A failed request is ignored without a toast, so the last counts stay on screen.
            override fun onFailed(msg: String?) {
            }
        })
    }

    /**
     * A count of zero or less hides the badge. For example, 0 sets the text "0" but makes the view
     * GONE, while 3 shows "3".
     */
    private fun showNum(view: TextView, num: Int) {
        view.text = num.toString()
        view.visibility = if (num > 0) View.VISIBLE else View.GONE
    }

    override fun onClickView(view: View?) {
        // Each row maps to the index that MessageListActivity receives in the "index" extra. Any
        // other view returns early, so nothing is started, and only the back button finishes the
        // screen.
        val index = when (view?.id) {
            R.id.linSys -> 0
            R.id.linAudit -> 1
            R.id.linPlatform -> 2
            R.id.linResearch -> 3
            else -> {
                if (view?.id == R.id.btnBack) finish()
                return
            }
        }
        startActivity(Intent(this, MessageListActivity::class.java).putExtra("index", index))
    }
}
