/*
 * Shows a paged, filterable list of information posts inside a refresh layout and opens
 * InformationActivity when a post is tapped. newInstance stores an index argument, onCreate reads
 * it back, and getInformationList turns it into the type filter. initView builds the adapter over
 * msgList, while initData wires pull-to-refresh and load-more to getInformationList and fires the
 * first request. update replaces the filter keys in paramMap and reloads page one. paramMap and
 * pageNum are shared by all of these calls, so each request carries the latest filters and page.
 */
package com.obnoria.hyxad.fragment.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.InformationActivity
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.adapter.BaseNotEmptyRecyclerAdapter
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import kotlinx.android.synthetic.main.fragment_home_info.*

class HomeInfoFragment : BaseFragment() {

    // Key under which newInstance stores the index in the arguments bundle and under which
    // onCreate reads it back.
    private val ARG_INDEX = "index"
    private var index: Int = 0

    // Created once in initView; the network callback reaches it through a safe call, so
    // notifyDataSetChanged is skipped while it is still null.
    private var msgAdapter: BaseNotEmptyRecyclerAdapter<InformationBean>? = null
    // Backing list that the adapter reads by position. A fresh load clears it and load-more
    // appends to it, so its size can be compared with the server's total.
    internal val msgList: ArrayList<InformationBean> = ArrayList()
    // One-based page number of the latest request: set to 1 on refresh, incremented on load-more,
    // and stepped back when that load fails.
    private var pageNum = 1
    // Query parameters reused across requests. Filter keys set by update persist until a later
    // update removes them, while type, pageNum and pageSize are rewritten on every request.
    private val paramMap: HashMap<String, String> = HashMap()

    override fun layoutID(): Int {
        return R.layout.fragment_home_info
    }

    override fun initView() {
        rvMsg.isNestedScrollingEnabled = false
        rvMsg.layoutManager = LinearLayoutManager(activity!!)
        msgAdapter = BaseNotEmptyRecyclerAdapter(
            msgList,
            R.layout.view_home_msg_list,
            object : BaseNotEmptyRecyclerAdapter.OnBindViewListener<InformationBean> {
                // Each bind looks up every child view by id and sets the visibility of flVideo,
                // rvImg and imgPlay in every branch, because a recycled row may still show the
                // layout of a previous post.
                override fun onItemViewBinding(
                    viewHolder: BaseNotEmptyRecyclerAdapter<InformationBean>.ViewHolder,
                    position: Int
                ) {
                    val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                    val flVideo = viewHolder.itemView.findViewById<FrameLayout>(R.id.flVideo)
                    val rvImg = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvImg)
                    val imgPlay = viewHolder.itemView.findViewById<ImageView>(R.id.imgPlay)
                    val ivCover = viewHolder.itemView.findViewById<ImageView>(R.id.ivCover)
                    val ivHead = viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivHead)
                    val tvNickname = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                    val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                    val tvGoldCoin = viewHolder.itemView.findViewById<TextView>(R.id.tvGoldCoin)
                    val tvRedPacket = viewHolder.itemView.findViewById<TextView>(R.id.tvRedPacket)
                    val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                    ImageLoader.showImage(
                        activity!!,
                        msgList[position].headImg,
                        R.drawable.icon_sctx,
                        ivHead
                    )
                    tvNickname.text = msgList[position].nickname
                    tvTime.text = msgList[position].auditTime
                    // The reward is shown with two decimals, so 3.5 becomes "3.50", and the packet
                    // count reads remaining over total, such as "4/10".
                    tvGoldCoin.text = String.format("%.2f", msgList[position].packetMoney)
                    tvRedPacket.text = String.format("%s/%s", msgList[position].packetRestNum, msgList[position].packetTotalNum)
                    tvTitle.text = msgList[position].title
                    // fileType 1 is a video; otherwise the file field holds image urls
                    val fileType = msgList[position].fileType
                    if (fileType == null || fileType != 1) {
                        // More than one url selects a three-column image grid; a list of one or no
                        // urls falls to the cover branch, which shows only its first entry in
                        // ivCover and hides the play icon.
                        val fileList = ImageUrlSplit.splitToList(msgList[position].file)
                        if (fileList != null && fileList.size > 1) {
                            flVideo.visibility = View.GONE
                            rvImg.visibility = View.VISIBLE
                            imgPlay.visibility = View.GONE
                            rvImg.isNestedScrollingEnabled = false
                            rvImg.layoutManager =
                                GridLayoutManager(activity, 3)
                            // A new ImageListAdapter is created on every bind, so the grid always
                            // holds this row's urls and never a recycled row's.
                            rvImg.adapter = ImageListAdapter(
                                activity!!,
                                fileList
                            )
                            rvImg.isFocusable = false
                        } else {
                            ImageLoader.showImage(
                                activity!!,
                                fileList.getOrNull(0),
                                R.drawable.no_banner,
                                ivCover
                            )
                            flVideo.visibility = View.VISIBLE
                            imgPlay.visibility = View.GONE
                            rvImg.visibility = View.GONE
                        }
                    } else {
                        // A video row shows imgCover as its cover, with the play icon on top and
                        // the image grid hidden.
                        flVideo.visibility = View.VISIBLE
                        imgPlay.visibility = View.VISIBLE
                        rvImg.visibility = View.GONE
                        ImageLoader.showImage(
                            activity!!,
                            msgList[position].imgCover,
                            R.drawable.no_banner,
                            ivCover
                        )
                    }
                    // The click handler reads msgList at this position only when the row is
                    // tapped, and it passes that post's id to InformationActivity under the key
                    // "id".
                    linContent.setOnClickListener(object : IClickListener{
                        override fun onClickView(v: View?) {
                            startActivity(
                                Intent(
                                    activity,
                                    InformationActivity::class.java
                                ).putExtra("id", msgList[position].id)
                            )
                        }
                    })
                }
            })
        rvMsg.adapter = msgAdapter
    }

    override fun initData() {
        // Load-more starts disabled and is turned on only after a successful response shows that
        // the server holds more items than are loaded.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getInformationList(false)
            }
        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getInformationList(true)
            }
        })
        // The first page loads here, and the empty-state text is fetched by a separate request
        // that does not depend on the list result.
        getInformationList(false)
        getSysCode("not_information_tips", "tooltip_text")
    }

    // A non-empty filter value is stored, and an empty or null one removes its key, so a cleared
    // filter is dropped from the query rather than sent as an empty string. orderBy is sent only
    // when it is above zero: 2 is sent as "2", while 0 or null removes the key. Page one is then
    // reloaded and replaces the current list.
    fun update(baseParam: BaseParam) {
        if (!TextUtils.isEmpty(baseParam.infoTypeId))
            paramMap["infoTypeId"] = baseParam.infoTypeId ?: ""
        else
            paramMap.remove("infoTypeId")
        if (!TextUtils.isEmpty(baseParam.minTime)) paramMap["minTime"] = baseParam.minTime ?: ""
        else paramMap.remove("minTime")
        if (!TextUtils.isEmpty(baseParam.maxTime)) paramMap["maxTime"] = baseParam.maxTime ?: ""
        else paramMap.remove("maxTime")
        if ((baseParam.orderBy ?: 0) > 0)
            paramMap["orderBy"] = String.format("%d", baseParam.orderBy ?: 0)
        else
            paramMap.remove("orderBy")
        getInformationList(false)
    }

    // Requests one page of 20 posts using the current paramMap. When isLoad is true the next page
    // is appended; when it is false the request restarts at page 1 and replaces the list on
    // success.
    private fun getInformationList(isLoad: Boolean) {
        if (isLoad)
            pageNum++
        else
            pageNum = 1
        // index comes from newInstance(): 1 sends type "0", 2 sends type "1", and any other value
        // (including the default 0) drops the type filter entirely.
        when (index) {
            1 -> {
                paramMap["type"] = "0"
            }
            2 -> {
                paramMap["type"] = "1"
            }
            else -> {
                paramMap.remove("type")
            }
        }
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = "20"
        HttpRequest().send(IHttpManager.request().informationList(paramMap),
            object :
                MyObservableSubscriber<ResultBean<BaseResultBean<MutableList<InformationBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseResultBean<MutableList<InformationBean>>>) {
                    // The refresh or load indicator is stopped first, so it ends whether the
                    // server reports success or an error.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        if (!isLoad)
                            // The list is cleared only when the response arrives, so the old items
                            // stay visible while a refresh is in flight.
                            msgList.clear()
                        t.data?.list?.run {
                            msgList.addAll(this)
                        }
                        // Load-more stays on until the list size equals the total. With a total of
                        // 45, for example, it stays enabled after 20 and 40 items and turns off at
                        // 45.
                        if (t.data?.total == msgList.size) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                        msgAdapter?.notifyDataSetChanged()
                        // The empty-state view rlNoData is shown only when the list is still empty
                        // after a successful load.
                        if (msgList.isNotEmpty()) {
                            rlNoData?.visibility = View.GONE
                        } else {
                            rlNoData?.visibility = View.VISIBLE
                        }
                    } else {
                        // A failed load gives its page back, so the next load asks for it again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    finishRefresh(refresh)
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t)
                }
            })
    }

    companion object {
        /**
         * Builds the fragment with the index in its arguments bundle, and onCreate picks that
         * index up again.
         */
        @JvmStatic
        fun newInstance(index: Int) =
            HomeInfoFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_INDEX, index)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Calls the superclass first, as Android requires, and then restores the index from the
        // arguments.
        super.onCreate(savedInstanceState)
        // index stays 0 when no arguments were set, and 0 means no type filter.
        arguments?.let {
            index = it.getInt(ARG_INDEX)
        }
    }

    /**
     * 获取系统配置的提示文案
     */
    private fun getSysCode(key: String, type: String) {
        // Only the key not_information_tips is handled: its codeValue becomes the empty-state text
        // in tvNoDataInfo. Any other key succeeds without visible effect, and both error paths
        // only show a toast.
        HttpRequest().send(IHttpManager.request().getSysCode(key, type),
            object : MyObservableSubscriber<ResultBean<SysBean>>() {
                override fun onSuccess(t: ResultBean<SysBean>) {
                    if (t.isSuccess) {
                        t.data?.run {
                            when (key) {
                                "not_information_tips" -> {
                                    tvNoDataInfo?.text = codeValue
                                }
                            }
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
}
