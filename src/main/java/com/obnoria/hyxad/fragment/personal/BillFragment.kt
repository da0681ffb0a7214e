/*
 * Lists the user's bill entries 20 per page, filtered by the inOut value given to newInstance.
 * billList is the same list the adapter draws from, so getBill clears or appends to it and then
 * notifies the adapter. Refresh and the first load ask for page 1 and replace the list. Load-more
 * asks for the next page and appends, and it is switched on only by a response.
 */
package com.obnoria.hyxad.fragment.personal

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.BillBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import kotlinx.android.synthetic.main.fragment_bill.view.*

class BillFragment : BaseFragment() {
    // Read from the arguments in onCreate, and 0 when no value was stored.
    private var inOut: Int = 0
    private val ARG_IN_OUT = "param"
    // Assigned in init, so it is set before initView or getBill can read it.
    internal lateinit var billList:ArrayList<BillBean>
    // 1-based page. It is set before each request and stepped back when a load-more fails.
    private var pageNum = 1
    // Null until initView; getBill reaches it only through a safe call.
    internal var billAdapter: BaseRecyclerAdapter<BillBean>? = null

    companion object {
        @JvmStatic
        fun newInstance(inOut: Int) =
            BillFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_IN_OUT, inOut)
                }
            }
    }

    init {
        billList = arrayListOf()
    }

    override fun layoutID(): Int {
        return R.layout.fragment_bill
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            inOut = it.getInt(ARG_IN_OUT)
        }
    }

    override fun initView() {
        requireView().rvBill.layoutManager = LinearLayoutManager(activity)
        billAdapter = BaseRecyclerAdapter<BillBean>(
            billList,
            R.layout.view_bill_list,
            object : BaseRecyclerAdapter.OnBindViewListener<BillBean> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                    val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)
                    val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                    tvTitle.text = billList[position].title
                    // Two decimals, so 8 shows as "¥ 8.00".
                    tvPrice.text = String.format("¥ %.2f", billList[position].price)
                    tvTime.text = billList[position].createTime
                    // inOut picks the price colour here and is also sent as the first argument of
                    // getBill. 0 gives grey; any other value gives red.
                    if (inOut == 0) {
                        tvPrice.setTextColor(ContextCompat.getColor(activity!!, R.color.black_999))
                    } else {
                        tvPrice.setTextColor(ContextCompat.getColor(activity!!, R.color.red))
                    }
                }
            })
        requireView().rvBill.adapter = billAdapter
    }

    override fun initData() {
        // Load-more starts off; getBill turns it on unless a response shows the list already holds
        // the total.
        requireView().refresh.setEnableLoadMore(false)
        requireView().refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getBill(false)
            }
        })
        requireView().refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getBill(true)
            }
        })
        getBill(false)
    }

    // Pages the same way as the ranking list, with inOut sent before the page number and the page
    // size "20".
    private fun getBill(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest().send(
            IHttpManager.request().getBill(inOut.toString(), pageNum.toString(), "20"),
            object : MyObservableSubscriber<ResultBean<BaseResultBean<MutableList<BillBean>>>>(activity) {
                override fun onSuccess(t: ResultBean<BaseResultBean<MutableList<BillBean>>>) {
                    // Stops the spinner on every success callback, including ones where the server
                    // reports an error.
                    finishRefresh(requireView().refresh)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            // Clearing waits for a good response, so old rows stay if a refresh
                            // fails.
                            billList.clear()
                        }
                        t.data?.list?.let { billList.addAll(it) }
                        billAdapter?.notifyDataSetChanged()
                        // With total 25, page 1 leaves 20 of 25 and turns load-more on, and page 2
                        // reaches 25 and turns it off. A null total never matches, so load-more
                        // stays on.
                        if (billList.size == t.data?.total) {
                            requireView().refresh.setEnableLoadMore(false)
                        } else {
                            requireView().refresh.setEnableLoadMore(true)
                        }
                    } else {
                        // Steps the page back, so the next load-more asks for this page again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    finishRefresh(requireView().refresh)
                    // Transport failure rolls the page back the same way, then shows the message.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t)
                }
            })
    }
}
