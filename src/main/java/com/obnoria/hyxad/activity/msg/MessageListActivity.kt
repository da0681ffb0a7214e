/*
 * Shows one category of server notices as a paged, pull-to-refresh list, and routes each tapped
 * row to a related screen after marking it read. The "index" extra sets type. Type picks the title
 * and which of three row adapters is attached, and it is sent to the server as the list kind. All
 * three adapters read the one shared msgList, which getMsgList replaces on refresh and extends on
 * load-more, 20 items per page. onResume reloads the first page, so read states are fetched again
 * when the user comes back from a detail screen.
 */
package com.obnoria.hyxad.activity.msg

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.ExactPublishProblemActivity
import com.obnoria.hyxad.activity.personal.ExactSurveyDetailActivity
import com.obnoria.hyxad.activity.personal.FeedbackDetailActivity
import com.obnoria.hyxad.activity.personal.MyPublishDetailActivity
import com.obnoria.hyxad.activity.personal.ReportActivity
import com.obnoria.hyxad.activity.personal.SurveyDetailActivity
import com.obnoria.hyxad.activity.personal.wallet.BillActivity
import com.obnoria.hyxad.activity.personal.wallet.MyWalletActivity
import com.obnoria.hyxad.activity.publish.ExactPublishActivity
import com.obnoria.hyxad.activity.publish.ExactSurveyActivity
import com.obnoria.hyxad.activity.publish.OrdinaryPublishActivity
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.NoticeBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_message_list.*

class MessageListActivity: BaseActivity(), IClickListener {

    // All three adapters share msgList, but only the one that matches type is attached and
    // notified; the other two are never shown.
    private var platformAdapter: BaseRecyclerAdapter<NoticeBean>? = null

    private var surveyAdapter: BaseRecyclerAdapter<NoticeBean>? = null

    private var sysAdapter: BaseRecyclerAdapter<NoticeBean>? = null

    // This must be 0 to 3, because titles has four entries and titles[type] would throw for any
    // other value.
    private var type = 0

    private val titles = arrayListOf("系统消息", "审核通知", "平台回复", "调研消息")

    // The bind callbacks and click handlers index into this list by adapter position, so it must
    // stay in step with the last notifyDataSetChanged.
    var msgList = ArrayList<NoticeBean>()

    // This is the last page requested. A refresh resets it to 1, a load-more adds 1, and a failed
    // load takes the step back.
    private var pageNum = 1

    // Every survey row shows this same text; it stays empty until getSysCode returns, and then the
    // survey adapter is redrawn.
    var surveyContent = ""

    // Only the back button registers this listener, which happens in initData.
    override fun onClickView(view: View?) {
        when(view?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, false, titleView)
        // If the extra is missing, type falls back to 0.
        type = intent.extras?.getInt("index") ?: 0
        titleView.tvTitle.text = titles[type]
        rvMsgList.layoutManager = LinearLayoutManager(this)
        // Types 0 and 1 use this adapter; rows tapped here are routed through jump.
        sysAdapter = BaseRecyclerAdapter(msgList, R.layout.view_msg_sys_list, object : BaseRecyclerAdapter.OnBindViewListener<NoticeBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val item = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                tvTitle.text = msgList[position].title
                tvTime.text = msgList[position].createTime
                // Any isRead other than 1, null included, counts as unread and is drawn dark; read
                // rows turn grey.
                if (msgList[position].isRead != 1) {
                    tvTime.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.black_333))
                    tvTitle.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.black_333))
                } else {
                    tvTime.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.grey))
                    tvTitle.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.grey))
                }
                // position is captured when the row is bound, so the tap reads whatever sits at
                // that index in msgList when it is clicked.
                item.setOnClickListener {
                    // A fkDelFlag of 1 only shows a toast: the message is neither marked read nor
                    // opened.
                    if (msgList[position].fkDelFlag == 1) {
                        ToastUtils.showShort("该内容已被删除!")
                    } else {
                        // readMsg does not recolour the row itself; the grey state appears after
                        // the reload in onResume when the user returns.
                        readMsg(msgList[position].id ?: "")
                        // A null fkId becomes an empty string and a null auditState becomes 0
                        // before routing.
                        jump(msgList[position].skipWay, msgList[position].fkId ?: "", msgList[position].auditState ?: 0)
                    }
                }
            }
        })

        // Type 2 uses this adapter; it puts the message title in tvContent rather than a title
        // field.
        platformAdapter = BaseRecyclerAdapter(msgList, R.layout.view_msg_platform_list, object : BaseRecyclerAdapter.OnBindViewListener<NoticeBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val item = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                val tvContent = viewHolder.itemView.findViewById<TextView>(R.id.tvContent)
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                tvTime.text = msgList[position].createTime
                tvContent.text = msgList[position].title
                if (msgList[position].isRead != 1) {
                    tvTime.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.black_333))
                    tvContent.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.black_333))
                } else {
                    tvContent.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.grey))
                    tvTime.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.grey))
                }

                item.setOnClickListener {
                    readMsg(msgList[position].id ?: "")
                    // Skip type 7 passes the text already shown in the row instead of an id. Any
                    // other value still marks the message read but opens nothing.
                    when(msgList[position].skipWay) {
                        7 -> startActivity(Intent(this@MessageListActivity, MsgDetailActivity::class.java).putExtra("content", tvContent.text.toString()))
                        8 -> startActivity(Intent(this@MessageListActivity, ReportActivity::class.java).putExtra("id", msgList[position].fkId).putExtra("type", 1))
                        9 -> startActivity(Intent(this@MessageListActivity, FeedbackDetailActivity::class.java).putExtra("id", msgList[position].fkId))
                        else -> {}
                    }
                }
            }
        })

        // Type 3 uses this adapter, with a status label and a red packet price on each row.
        surveyAdapter = BaseRecyclerAdapter(msgList, R.layout.view_msg_survey_list, object : BaseRecyclerAdapter.OnBindViewListener<NoticeBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val item = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlContent)
                val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvSurveyTitle)
                val tvContent = viewHolder.itemView.findViewById<TextView>(R.id.tvMsgContent)
                val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvRedPacketPrice)
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                val tvState = viewHolder.itemView.findViewById<TextView>(R.id.tvState)
                tvTime.text = msgList[position].createTime
                tvTitle.text = msgList[position].title
                tvContent.text = surveyContent
                // The price is formatted to two decimals, so 1.5 shows as 1.50.
                tvPrice.text = String.format("点击领取¥ %.2f红包 >", msgList[position].price)
                if (msgList[position].isRead != 1) {
                    tvTitle.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.black_333))
                    tvTime.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.black_333))
                    tvContent.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.black_666))
                } else {
                    tvTitle.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.grey))
                    tvTime.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.grey))
                    tvContent.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.grey))
                }
                // An expireState of 1 takes priority, so an expired row shows the closed label
                // even if the packet was taken. Otherwise an isGetPacket of true gives the red
                // label, and false or null gives the yellow one.
                if (msgList[position].expireState == 1) {
                    tvState.text = "已截止"
                    tvState.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.red))
                } else {
                    if (msgList[position].isGetPacket == true) {
                        tvState.text = "已领取"
                        tvState.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.red))
                    } else {
                        tvState.text = "待领取"
                        tvState.setTextColor(ContextCompat.getColor(this@MessageListActivity, R.color.yellow))
                    }
                }

                // Unlike system rows, survey rows have no deleted check; every tap opens the
                // questionnaire for fkId.
                item.setOnClickListener {
                    readMsg(msgList[position].id ?: "")
                    startActivity(Intent(this@MessageListActivity, QuestionnaireActivity::class.java).putExtra("id", msgList[position].fkId))
                }
            }
        })
        when(type) {
            0, 1 -> rvMsgList.adapter = sysAdapter
            2 -> rvMsgList.adapter = platformAdapter
            3 -> rvMsgList.adapter = surveyAdapter
        }
    }

    override fun initData() {
        // Load-more starts off; getMsgList turns it on only once a page shows the server total is
        // not yet reached.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener {
            getMsgList(false)
        }
        refresh.setOnLoadMoreListener {
            getMsgList(true)
        }
        // Only survey rows display surveyContent, so only type 3 fetches it.
        if (type == 3) {
            getSysCode("survey_msg_describe", "tooltip_text")
        }
        titleView.btnBack.setOnClickListener(this)
    }

    // This reloads page 1 on first show and on every return from a screen opened by a tap.
    override fun onResume() {
        super.onResume()
        getMsgList(false)
    }




    // A refresh asks for page 1 and replaces the list; a load asks for the next page and appends
    // to it. For a total of 45: the refresh gives 20 rows and enables load-more, page 2 gives 40,
    // and page 3 gives 45, which equals the total and disables load-more.
    private fun getMsgList(isLoad: Boolean) {
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        HttpRequest().send(IHttpManager.request().getMsgList(type.toString(), pageNum.toString(), "20"), object: MyObservableSubscriber<ResultBean<BaseResultBean<List<NoticeBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseResultBean<List<NoticeBean>>>) {
                // The refresh or load indicator is stopped before the result is checked, so it
                // ends in every outcome.
                finishRefresh(refresh)
                if (t.isSuccess) {
                    // The list is cleared only when a response arrives, so the old rows stay
                    // visible while a refresh is pending.
                    if (!isLoad) {
                        msgList.clear()
                    }
                    t.data?.list?.let { msgList.addAll(it) }
                    // Only the attached adapter is notified, since the other two are not on
                    // screen.
                    when(type) {
                        0, 1 -> sysAdapter?.notifyDataSetChanged()
                        2 -> platformAdapter?.notifyDataSetChanged()
                        3 -> surveyAdapter?.notifyDataSetChanged()
                    }
                    // A null total never equals the size, so in that case load-more stays enabled.
                    if (t.data?.total != msgList.size) {
                        refresh.setEnableLoadMore(true)
                    } else {
                        refresh.setEnableLoadMore(false)
                    }
                } else {
                    // A failed result leaves the current list as it was, and a failed load gives its
                    // page back, so the next load asks for it again.
                    if (isLoad) pageNum -= 1
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                finishRefresh(refresh)
                // A network failure rolls the page back the same way a failed result does.
                if (isLoad) pageNum -= 1
                ToastUtils.showShort(t)
            }

        })
    }

    // BaseActivity inflates this layout; the synthetic views used above (titleView, rvMsgList,
    // refresh) come from it.
    override fun layoutID(): Int {
        return R.layout.activity_message_list
    }

    // Opens the page for the message's skip type; an auditState of 2 opens the editor instead of the detail page
    fun jump(skipWay: Int?, id: String, auditState: Int) {
        // A null or unlisted skip type matches no branch, so the tap opens nothing.
        when(skipWay) {
            2 -> if (auditState == 2) {
                startActivity(Intent(this, OrdinaryPublishActivity::class.java).putExtra("id", id))
            } else {
                startActivity(Intent(this, MyPublishDetailActivity::class.java).putExtra("id", id))
            }
            3 -> if (auditState == 2) {
                startActivity(Intent(this, ExactSurveyActivity::class.java).putExtra("id", id))
            } else {
                startActivity(Intent(this, SurveyDetailActivity::class.java).putExtra("id", id))
            }
            // Skip types 4 and 5 open wallet screens and ignore the id.
            4 -> startActivity(Intent(this, MyWalletActivity::class.java))
            5 -> startActivity(Intent(this, BillActivity::class.java))
            6 -> startActivity(Intent(this, SurveyDetailActivity::class.java).putExtra("id", id))
            // Skip types 0, 1 and -1 open detail screens without checking auditState.
            0 -> startActivity(Intent(this, MyPublishDetailActivity::class.java).putExtra("id", id))
            1 -> startActivity(Intent(this, SurveyDetailActivity::class.java).putExtra("id", id))
            -1 -> startActivity(Intent(this, MyPublishDetailActivity::class.java).putExtra("id", id))
            -2 -> if (auditState == 2) {
                startActivity(Intent(this, ExactPublishActivity::class.java).putExtra("id", id))
            } else {
                startActivity(Intent(this, MyPublishDetailActivity::class.java).putExtra("id", id))
            }

            -3 -> startActivity(Intent(this, ExactSurveyDetailActivity::class.java).putExtra("id", id))
            -4 -> if (auditState == 2) {
                // For skip type -4, an auditState of 2 opens the problem editor with type 2; other
                // states open the exact survey detail.
                startActivity(Intent(this, ExactPublishProblemActivity::class.java).putExtra("id", id).putExtra("type", 2))
            } else {
                startActivity(Intent(this, ExactSurveyDetailActivity::class.java).putExtra("id", id))
            }
        }
    }

    // Inside this method the parameter named type hides the type field, so the category is not
    // what gets sent here.
    private fun getSysCode(key: String, type: String) {
        HttpRequest().send(IHttpManager.request().getSysCode(key, type), object: MyObservableSubscriber<ResultBean<SysBean>>() {
            override fun onSuccess(t: ResultBean<SysBean>) {
                if (t.isSuccess) {
                    // A null data leaves surveyContent unchanged, and a null codeValue sets it to
                    // empty text.
                    t.data?.let {
                        surveyContent = it.codeValue ?: ""
                        surveyAdapter?.notifyDataSetChanged()
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }

        })
    }

    // Both callbacks are empty, so a failed mark-as-read is silent. Tapped rows with a null id
    // send an empty string.
    fun readMsg(id: String) {
        HttpRequest().send(IHttpManager.request().readMsg(id), object: MyObservableSubscriber<ResultBean<String>>() {
            override fun onSuccess(t: ResultBean<String>) {
            }

            override fun onFailed(t: String) {
            }

        })
    }

}
