/*
 * Shows a paged ranking of users, each row with nickname, avatar, commission amount and rank.
 * rankList is the one list the adapter reads, so getRankList changes it in place and then calls
 * notifyDataSetChanged. Pull-to-refresh and the first load in initData ask for page 1 and replace
 * the list, while load-more asks for the next page and appends to it. Load-more is switched off
 * once the list holds the server's total.
 */
package com.obnoria.hyxad.fragment.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_ranking.view.*

class RankingFragment : BaseFragment() {
    // Built in initView over rankList and null until then; getRankList only touches it through a
    // safe call.
    private var rankAdapter: BaseRecyclerAdapter<UserBean>? = null
    // Shared by reference with rankAdapter, which binds rows by indexing into it, so it should
    // only change together with a notify call.
    private var rankList: ArrayList<UserBean> = arrayListOf()
    // 1-based page of the last request; getRankList sets it before sending.
    private var pageNum = 1
    private var param1: Int = 0
    private val ARG_PARAM1 = "param1"

    // newInstance stores param1 in the arguments Bundle and onCreate reads it back, so the value
    // survives the system recreating the fragment.
    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            RankingFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_ranking
    }

    override fun initView() {
        requireView().rvRank.isNestedScrollingEnabled = false
        requireView().rvRank.layoutManager = LinearLayoutManager(activity)
        rankAdapter =
            BaseRecyclerAdapter(
                rankList,
                R.layout.view_rank_list,
                object : BaseRecyclerAdapter.OnBindViewListener<UserBean> {
                    // Rows are recycled, so every branch below sets the visibility of both rlRank
                    // and tvRank; otherwise a reused row could keep the badge or number of its old
                    // position.
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        var tvRank = viewHolder.itemView.findViewById<TextView>(R.id.tvRank)
                        var tvCommission = viewHolder.itemView.findViewById<TextView>(R.id.tvCommission)
                        var tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                        var imgHead = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgHead)
                        var imgRank = viewHolder.itemView.findViewById<ImageView>(R.id.imgRank)
                        var rlRank = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlRank)
                        tvName.text = rankList[position]?.nickname
                        ImageLoader.showImage(activity!!, rankList[position]?.headImg, R.drawable.icon_sctx, imgHead)
                        // The price gets two decimals, so 12.5 gives "已通过返佣获得12.50元". The prefix
                        // is seven characters, so the 7..length range given to setPartColor starts
                        // at "12.50元".
                        var commissionText = String.format("已通过返佣获得%.2f元", rankList[position]?.price)
                        AppUtils.setPartColor(activity!!, tvCommission, R.color.red, commissionText, 7, commissionText.length)
                        // Positions 0 to 2 show a medal image; later positions show their 1-based
                        // rank as text, so position 3 shows "4". imgRank is left as it is in the
                        // else branch because its container is hidden.
                        when (position) {
                            0 -> {
                                rlRank.visibility = View.VISIBLE
                                tvRank.visibility = View.GONE
                                tvRank.text = ""
                                imgRank.setImageResource(R.drawable.icon_number1)
                            }
                            1 -> {
                                tvRank.text = ""
                                rlRank.visibility = View.VISIBLE
                                tvRank.visibility = View.GONE
                                imgRank.setImageResource(R.drawable.icon_number2)
                            }
                            2 -> {
                                tvRank.text = ""
                                rlRank.visibility = View.VISIBLE
                                tvRank.visibility = View.GONE
                                imgRank.setImageResource(R.drawable.icon_number3)
                            }
                            else -> {
                                rlRank.visibility = View.GONE
                                tvRank.visibility = View.VISIBLE
                                tvRank.text = (position + 1).toString()
                            }
                        }
                    }
                })
        requireView().rvRank.adapter = rankAdapter
    }

    override fun initData() {
        requireView().refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getRankList(false)
            }
        })
        requireView().refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getRankList(true)
            }
        })
        getRankList(false)
    }

    // isLoad true appends the next page, and false resets to page 1 and replaces the list once the
    // response arrives. Each page asks for 20 users.
    private fun getRankList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest().send(
            IHttpManager.request().getRankList(pageNum.toString(), "20"),
            object : MyObservableSubscriber<ResultBean<BaseResultBean<MutableList<UserBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseResultBean<MutableList<UserBean>>>) {
                    // The spinner is stopped first, so it ends whether or not the server reports
                    // success.
                    finishRefresh(requireView().refresh)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            // The list is cleared only after a good response, so a failed refresh
                            // leaves the old rows on screen.
                            rankList.clear()
                        }
                        t.data?.list?.let { rankList.addAll(it) }
                        rankAdapter?.notifyDataSetChanged()
                        // With total 40, the second page brings the list to 40 and load-more turns
                        // off. A null total never matches, so load-more stays on.
                        if (rankList.size == t.data?.total) {
                            requireView().refresh.setEnableLoadMore(false)
                        } else {
                            requireView().refresh.setEnableLoadMore(true)
                        }
                    } else {
                        // A failed load gives its page back, so the next load asks for it again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    finishRefresh(requireView().refresh)
                    // Transport failure takes the same page rollback as an error response.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t)
                }
            })
    }
}
