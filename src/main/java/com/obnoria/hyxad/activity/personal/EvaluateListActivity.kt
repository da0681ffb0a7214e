/*
 * Shows the paged comment list for one item, identified by the "id" extra, and lets the user post
 * a new comment or reply to an existing one. The list is fetched 20 rows at a time into
 * evaluateList, which backs the adapter, and the pull-to-refresh view decides whether more pages
 * can be loaded. Tapping a row sets replyId, and replyId decides whether sending calls the reply
 * endpoint or the new-comment endpoint. Both the keyboard send action and the send button share
 * that choice, and a successful post reloads the list from page one.
 */
package com.obnoria.hyxad.activity.personal

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.EvaluateBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.PageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_evaluate_list.*

class EvaluateListActivity : BaseActivity(), IClickListener {

    // Built in initView over evaluateList, so the list and the adapter must stay the same objects
    // and every change to the list is followed by notifyDataSetChanged.
    var evaluateAdapter: BaseRecyclerAdapter<EvaluateBean>? = null
    // Set from the "type" extra; 1 hides the input bar, and any other value shows it and reads
    // userId.
    private var type: Int = 0
    private var id: String = ""
    // Mutated in place by getCommentList: cleared on refresh and appended to on load-more, never
    // reassigned.
    var evaluateList = arrayListOf<EvaluateBean>()
    // Id of the comment being answered; an empty value means the next send posts a fresh comment
    // on the item.
    var replyId = ""
    // Only read from the extras when type is not 1; compared with the logged-in user's id to allow
    // replies.
    var userId = ""

    override fun layoutID(): Int {
        return R.layout.activity_evaluate_list
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true)
        type = intent.extras?.getInt("type") ?: 0
        id = intent.extras?.getString("id") ?: ""
        if (type == 1) {
            linBottom.visibility = View.GONE
        } else {
            userId = intent.extras?.getString("userId") ?: ""
            linBottom.visibility = View.VISIBLE
        }
        rvEvaluate.isNestedScrollingEnabled = false
        rvEvaluate.layoutManager = LinearLayoutManager(this)
        evaluateAdapter = BaseRecyclerAdapter(
            evaluateList,
            R.layout.view_evaluate_list,
            object :
                BaseRecyclerAdapter.OnBindViewListener<EvaluateBean> {
                @SuppressLint("SetTextI18n")
                override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                    val rlContent: RelativeLayout =
                        holder.itemView.findViewById(R.id.rlContent)
                    val tvReply: TextView =
                        holder.itemView.findViewById(R.id.tvReply)
                    val tvName: TextView =
                        holder.itemView.findViewById(R.id.tvName)
                    val tvContent: TextView =
                        holder.itemView.findViewById(R.id.tvContent)
                    val tvTime: TextView =
                        holder.itemView.findViewById(R.id.tvTime)
                    val imgIcon: RoundedImageView =
                        holder.itemView.findViewById(R.id.imgIcon)
                    val vSplit = holder.itemView.findViewById<View>(R.id.vSplit)
                    tvName.text = evaluateList[position].nickname
                    ImageLoader.showImage(
                        this@EvaluateListActivity,
                        evaluateList[position].headImg,
                        R.drawable.icon_sctx,
                        imgIcon
                    )
                    tvTime.text = evaluateList[position].createTime
                    tvContent.text = evaluateList[position].content
                    // Rows that already have a reply show the divider and the reply line; the
                    // offsets 0 and 2 passed below span the two characters before the colon of the
                    // prefix.
                    if (!TextUtils.isEmpty(evaluateList[position].reply)) {
                        vSplit.visibility = View.VISIBLE
                        tvReply.visibility = View.VISIBLE
                        val content = "回复:" + evaluateList[position].reply
                        AppUtils.setPartColor(
                            this@EvaluateListActivity,
                            tvReply,
                            R.color.blue,
                            content,
                            0,
                            2
                        )
                    } else {
                        vSplit.visibility = View.GONE
                        tvReply.visibility = View.GONE
                    }
                    // The click handler reads evaluateList at the position captured during
                    // binding.
                    rlContent.setOnClickListener {
                        // Tapping an answered comment switches the input back to a plain comment.
                        // Tapping an unanswered one targets it for a reply only when the current
                        // user matches userId; otherwise replyId and the hint are left as they
                        // were.
                        if (!TextUtils.isEmpty(evaluateList[position].reply)) {
                            replyId = ""
                            editContent.hint = "写评论..."
                        } else {
                            // Only the owner of the evaluated item may reply to an unanswered comment
                            if (MyApp.userBean?.id == userId) {
                                if (TextUtils.isEmpty(evaluateList[position].reply)) {
                                    replyId = evaluateList[position].id ?: ""
                                    editContent.hint = "回复：" + evaluateList[position].nickname
                                } else {
                                    replyId = ""
                                    editContent.hint = "写评论..."
                                }
                            }
                        }
                    }
                }
            })
        rvEvaluate.adapter = evaluateAdapter
        // Mirrors the send button's logic for the keyboard's send action.
        editContent.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = v?.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写评论内容")
                    // Returning false on empty input leaves the action to the default handling.
                    return@OnEditorActionListener false
                }
                KeyboardUtils.hideSoftInput(this)
                if (!TextUtils.isEmpty(replyId)) {
                    replyComment(content)
                } else {
                    saveComment(content)
                }
            }
            // Every other action, including non-send ones, is reported as handled.
            true
        })
    }

    override fun initData() {
        // Load-more stays off until the first response shows whether more rows exist than were
        // returned.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener {
            getCommentList(false)
        }
        refresh.setOnLoadMoreListener {
            getCommentList(true)
        }
        // Initial load, starting at page 1.
        getCommentList(false)
        titleView.btnBack.setOnClickListener(this)
        tvSend.setOnClickListener(this)
    }

    // Keeps the base class's click behaviour unchanged.
    override fun interceptViewClick(): Boolean {
        return super.interceptViewClick()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvSend -> {
                val content = editContent.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写评论内容")
                    return
                }
                KeyboardUtils.hideSoftInput(this)
                // A non-empty replyId sends the text as a reply to that comment instead of as a
                // new comment on the item.
                if (!TextUtils.isEmpty(replyId)) {
                    replyComment(content)
                } else {
                    saveComment(content)
                }
            }
        }

    }

    private fun saveComment(content: String) {
        val http: HttpRequest<ResultBean<String>> = HttpRequest()
        // Posts against the item id. On success it clears the input and reloads from page 1, so
        // the new comment shows without merging it locally.
        http.send(
            IHttpManager.request().saveComment(id, content),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        editContent.setText("")
                        ToastUtils.showShort("评论成功")
                        getCommentList(false)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }


                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    private fun replyComment(content: String) {
        val http: HttpRequest<ResultBean<String>> = HttpRequest()
        // Posts against replyId, the comment id, not the item id. On success it reloads the whole
        // list so the reply line appears on its row.
        http.send(
            IHttpManager.request().replyComment(replyId, content),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        editContent.setText("")
                        ToastUtils.showShort("回复成功")
                        getCommentList(false)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }


                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    // The page number lives in PageBean.DEF_NUM rather than in this activity. Refresh resets it to
    // 1 and load-more moves it forward before the request is sent. For example, with page 2
    // loaded, load-more asks for page 3, and if that request fails the counter drops back to 2 so
    // the next attempt asks for page 3 again.
    private fun getCommentList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.DEF_NUM++
        } else {
            PageBean.DEF_NUM = 1
        }
        val http: HttpRequest<ResultBean<BaseResultBean<MutableList<EvaluateBean>>>> =
            HttpRequest()
        http.send(
            IHttpManager.request().getCommentList(
                id,
                PageBean.DEF_NUM.toString(),
                "20"
            ),
            object :
                MyObservableSubscriber<ResultBean<BaseResultBean<MutableList<EvaluateBean>>>>(this) {
                override fun onSuccess(t: ResultBean<BaseResultBean<MutableList<EvaluateBean>>>) {
                    // Called first in both callbacks, so the refresh or load-more indicator stops
                    // whatever the result.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh replaces the rows, while load-more appends to them.
                        if (!isLoad) {
                            evaluateList.clear()
                        }
                        t.data?.list?.let { evaluateList.addAll(it) }
                        evaluateAdapter?.notifyDataSetChanged()
                        // For example, with a total of 45, pages of 20 give 20 and then 40 rows
                        // with load-more enabled, and 45 after page 3 turns it off. If data or
                        // total is null, the comparison is false and load-more stays enabled.
                        if (t.data?.total == evaluateList.size) {
                            refresh.setEnableLoadMore(false)

                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        // A rejected load-more undoes the increment made at the top.
                        if (isLoad) PageBean.DEF_NUM--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    finishRefresh(refresh)
                    // A failed load-more also rolls the counter back. A failed refresh keeps page
                    // 1 and leaves the current rows displayed.
                    if (isLoad) PageBean.DEF_NUM--
                    ToastUtils.showShort(t)
                }
            })
    }
}
