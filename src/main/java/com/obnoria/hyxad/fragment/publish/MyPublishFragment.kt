/*
 * Lists the user's own published entries (the request sends isMine=true), of one of two kinds
 * chosen by the integer given to newInstance, in a RecyclerView with pull-to-refresh and
 * load-more. newInstance puts that integer in the arguments, and onCreate copies it into type.
 * type then sets the request's type parameter and picks which publish screen a rejected entry
 * opens. getInformationList fills the shared msgList, which the adapter built in initView reads by
 * position. It runs on every refresh, every load-more and every onResume.
 */
package com.obnoria.hyxad.fragment.publish

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.MyPublishDetailActivity
import com.obnoria.hyxad.activity.publish.ExactPublishActivity
import com.obnoria.hyxad.activity.publish.OrdinaryPublishActivity
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit

/**
 * 我的发布内容item
 */
class MyPublishFragment : BaseFragment() {
    /**
     * 0 selects the first kind: request type "0", and rejected entries open
     * OrdinaryPublishActivity. Any other value is treated as the second kind: request type "1",
     * and rejected entries open ExactPublishActivity.
     */
    private var type = 0
    /**
     * Bundle key used by both newInstance and onCreate. newInstance reads it inside apply on the
     * new instance, so both sides use the same string.
     */
    private val ARG_PARAM1 = "param1"
    /**
     * Null until initView runs. The response callbacks call it with ?., so a response that comes
     * earlier only updates msgList.
     */
    private var msgAdapter: BaseRecyclerAdapter<InformationBean>? = null
    /**
     * Reused across requests. Each call overwrites all four keys, so no value from an earlier call
     * is sent again by mistake.
     */
    private var paramMap: HashMap<String, String> = HashMap()
    /**
     * 1-based page index sent as pageNum.
     */
    private var pageNum = 1

    /**
     * The only backing list. The adapter holds this same reference, so changes show once
     * notifyDataSetChanged is called.
     */
    private val msgList = ArrayList<InformationBean>()

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MyPublishFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            MyPublishFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, type stays 0 and the fragment acts as the first kind.
        arguments?.let {
            type = it.getInt(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_my_publish
    }

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rvPublish).layoutManager =
            LinearLayoutManager(activity)
        msgAdapter = BaseRecyclerAdapter(
            msgList,
            R.layout.view_my_publish_msg_list,
            object : BaseRecyclerAdapter.OnBindViewListener<InformationBean> {
                // Rows are recycled, so each fileType branch sets the visibility of flVideo,
                // imgPlay and rvImg explicitly instead of relying on defaults.
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                    val flVideo = viewHolder.itemView.findViewById<FrameLayout>(R.id.flVideo)
                    val rvImg = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvImg)
                    val tvType = viewHolder.itemView.findViewById<TextView>(R.id.tvType)
                    val tvGoldCoin = viewHolder.itemView.findViewById<TextView>(R.id.tvGoldCoin)
                    val tvJoinInfo = viewHolder.itemView.findViewById<TextView>(R.id.tvJoinInfo)
                    val imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)
                    val imgThumb = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgThumb)
                    val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                    val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                    val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                    val imgPlay = viewHolder.itemView.findViewById<ImageView>(R.id.imgPlay)
                    //基本信息
                    tvName.text = msgList[position].nickname
                    tvTime.text = msgList[position].createTime
                    ImageLoader.showImage(
                        activity!!,
                        msgList[position].headImg,
                        R.drawable.icon_sctx,
                        imgThumb
                    )
                    tvTitle.text = msgList[position].title
                    // Shown as rest over total, e.g. packetRestNum 3 and packetTotalNum 10 give
                    // "3/10".
                    tvJoinInfo.text = String.format(
                        "%s/%s",
                        msgList[position].packetRestNum,
                        msgList[position].packetTotalNum
                    )
                    // Rounds to two decimals using the default locale, e.g. 1.5 shows as "1.50".
                    tvGoldCoin.text = String.format("%.2f", msgList[position].packetMoney)
                    //图片展示
                    when (msgList[position].fileType) {
                        // A video entry shows its imgCover as a cover with the play icon on top.
                        1 -> {
                            flVideo.visibility = View.VISIBLE
                            imgPlay.visibility = View.VISIBLE
                            rvImg.visibility = View.GONE
                            ImageLoader.showImage(
                                activity!!,
                                msgList[position].imgCover,
                                R.drawable.bg_img_def,
                                imgCover
                            )
                        }
                        else -> {
                            val listImg = ImageUrlSplit.splitToList(msgList[position].file)
                            // Two or more images go into a three-column grid. With zero or one
                            // image the single-cover layout is used, and firstOrNull gives null
                            // for an empty list, so the default drawable is shown.
                            if (listImg != null && listImg.size > 1) {
                                flVideo.visibility = View.GONE
                                rvImg.visibility = View.VISIBLE
                                imgPlay.visibility = View.GONE
                                // Turns off nested scrolling and focus for the inner grid, so it
                                // neither scrolls on its own inside the outer list nor takes
                                // focus.
                                rvImg.isNestedScrollingEnabled = false
                                rvImg.layoutManager = GridLayoutManager(activity, 3)
                                // Each bind creates a new layout manager and adapter for the
                                // recycled inner grid.
                                rvImg.adapter = ImageListAdapter(activity!!, listImg)
                                rvImg.isFocusable = false
                            } else {
                                ImageLoader.showImage(
                                    activity!!,
                                    listImg.firstOrNull(),
                                    R.drawable.bg_img_def,
                                    imgCover
                                )
                                //单张
                                flVideo.visibility = View.VISIBLE
                                imgPlay.visibility = View.GONE
                                rvImg.visibility = View.GONE
                            }
                        }
                    }
                    //是否过期
                    when (msgList[position].expireState) {
                        // Expiry takes priority: when expireState is 1, the row shows "已截止"
                        // whatever the audit state is.
                        1 -> {
                            //过期
                            tvType.visibility = View.VISIBLE
                            tvType.text = "已截止"
                            tvType.setTextColor(
                                ContextCompat.getColor(
                                    activity!!,
                                    R.color.red
                                )
                            )
                            // The coin amount and join count are visible only for unexpired
                            // entries whose auditState is 1.
                            tvGoldCoin.visibility = View.GONE
                            tvJoinInfo.visibility = View.GONE
                        }
                        else -> {
                            //未过期
                            when (msgList[position].auditState) {
                                0 -> {
                                    //审核中
                                    tvType.visibility = View.VISIBLE
                                    tvType.text = "审核中"
                                    tvType.setTextColor(
                                        ContextCompat.getColor(
                                            activity!!,
                                            R.color.yellow
                                        )
                                    )
                                    tvGoldCoin.visibility = View.GONE
                                    tvJoinInfo.visibility = View.GONE
                                }
                                1 -> {
                                    //通过
                                    tvType.visibility = View.GONE
                                    tvGoldCoin.visibility = View.VISIBLE
                                    tvJoinInfo.visibility = View.VISIBLE
                                }
                                2 -> {
                                    //审核失败
                                    tvType.setTextColor(
                                        ContextCompat.getColor(
                                            activity!!,
                                            R.color.red
                                        )
                                    )
                                    tvType.visibility = View.VISIBLE
                                    tvType.text = "审核失败"
                                    tvGoldCoin.visibility = View.GONE
                                    tvJoinInfo.visibility = View.GONE
                                }
                            }
                        }
                    }
                    // Routing uses auditState only. A rejected entry (2) goes back to the publish
                    // screen for this fragment's kind, even if it has expired. Every other entry
                    // opens the detail screen. In both cases the entry id is passed under "id".
                    linContent.setOnClickListener {
                        if (msgList[position].auditState == 2) {
                            if (type == 0) {
                                startActivity(
                                    Intent(
                                        activity,
                                        OrdinaryPublishActivity::class.java
                                    ).putExtra("id", msgList[position].id)
                                )
                            } else {
                                startActivity(
                                    Intent(
                                        activity,
                                        ExactPublishActivity::class.java
                                    ).putExtra("id", msgList[position].id)
                                )
                            }
                        } else {
                            //非审核失败跳转到详情
                            startActivity(
                                Intent(
                                    activity,
                                    MyPublishDetailActivity::class.java
                                ).putExtra("id", msgList[position].id)
                            )
                        }
                    }
                }
            })
        view!!.findViewById<RecyclerView>(R.id.rvPublish).adapter = msgAdapter
    }

    override fun initData() {
        // Both listeners are on the same refresh layout. Pull-to-refresh reloads from page 1, and
        // load-more asks for the next page.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshListener {
                getInformationList(false)
            }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener {
                getInformationList(true)
            }
        // First load, replacing any list contents.
        getInformationList(false)
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the fragment resumes and reloads page 1. Because this replaces msgList,
        // any further pages loaded earlier are dropped.
        getInformationList(false)
    }

    /**
     * 获取消息列表
     */
    private fun getInformationList(isLoad: Boolean) {
        // Load-more asks for the next page and any refresh restarts from page 1. pageNum changes
        // before the request is sent, and a failed load-more moves it back.
        if (isLoad) {
            ++pageNum
        } else {
            pageNum = 1
        }
        // Maps the fragment kind to the request parameter: 0 sends "0", any other value sends "1".
        if (type == 0) {
            paramMap["type"] = "0"
        } else {
            paramMap["type"] = "1"
        }
        paramMap["isMine"] = "true"
        paramMap["pageNum"] = pageNum.toString()
        // Fixed page size. With a total of 45, pages 1, 2 and 3 return 20, 20 and 5 entries.
        paramMap["pageSize"] = "20"
        HttpRequest<ResultBean<BaseResultBean<List<InformationBean>>>>().send(
            IHttpManager.request().informationList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseResultBean<List<InformationBean>>>>(
                activity
            ) {
                override fun onSuccess(t: ResultBean<BaseResultBean<List<InformationBean>>>) {
                    // Called before checking the result, so the refresh or load-more indicator
                    // stops on both success and error.
                    finishRefresh(view!!.findViewById(R.id.refresh))
                    if (t.isSuccess) {
                        if (!isLoad) {
                            // A refresh replaces the list; a load-more appends to it.
                            msgList.clear()
                        }
                        t.data?.list?.let { msgList.addAll(it) }
                        msgAdapter?.notifyDataSetChanged()
                        // Load-more stays on while the loaded count differs from total. With total
                        // 45, after two pages 40 ≠ 45 keeps it on, and after the third page 45 =
                        // 45 turns it off. A null data or total also differs from the size, so
                        // load-more stays on in that case.
                        if (t.data?.total != msgList.size) {
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(true)
                        } else {
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(false)
                        }
                    } else {
                        // Moves back to the page that failed so the next load-more asks for it
                        // again. The pageNum > 1 check keeps the index at 1 or above.
                        if (isLoad && pageNum > 1) --pageNum
                        ToastUtils.showShort(t.msg)
                    }
                }

                // Failure path of the subscriber: it stops the indicator, rolls back a failed
                // load-more page the same way, and shows the message it was given.
                override fun onFailed(t: String?) {
                    finishRefresh(view!!.findViewById(R.id.refresh))
                    if (isLoad && pageNum > 1) --pageNum
                    ToastUtils.showShort(t)
                }
            })
    }
}
