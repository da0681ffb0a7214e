/*
 * Shows the user's balance history as a paged list with pull-to-refresh and load-more. initData
 * wires both gestures to getCouponRecord and fires the first request. A refresh resets the page
 * counter and replaces the list, and a load-more advances the counter and appends. The adapter
 * built in initView reads from the same billList that the response callbacks fill, so
 * notifyDataSetChanged redraws every row. Load-more is switched off once the number of loaded rows
 * equals the server's total.
 */
package com.obnoria.hyxad.activity.personal.wallet

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.BillBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.PageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_use_balance.*

/**
 * @Name：hyxad
 * @Describe： 余额明细
 */
class UseBalanceActivity : BaseActivity(), IClickListener {


    // This is the adapter's backing list. It is cleared and appended in place rather than
    // reassigned, so the adapter keeps seeing the current rows.
    private var billList = ArrayList<BillBean>()

    private var billAdapter: BaseRecyclerAdapter<BillBean>? = null

    override fun layoutID(): Int {
        return R.layout.activity_use_balance
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {

        MyBarUtils.setTitle(this, false, titleView)

        rvRecord.layoutManager = LinearLayoutManager(this)

        billAdapter = BaseRecyclerAdapter(billList, R.layout.view_bill_list,
            object : BaseRecyclerAdapter.OnBindViewListener<BillBean> {

            // Each row is filled straight from billList at the bound position, so the list must
            // not change between notifyDataSetChanged and binding.
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {


                with(viewHolder.itemView) {
                    val tvPrice = findViewById<TextView>(R.id.tvPrice)
                    val tvTitle = findViewById<TextView>(R.id.tvTitle)
                    val tvTime = findViewById<TextView>(R.id.tvTime)

                    tvTitle.text = billList[position].remarks
                    tvTime.text = billList[position].createTime

                    // An inOut of "1" shows as income, for example num "5.00" becomes "+5.00" in
                    // red. Any other value, null included, shows as "-5.00" in grey.
                    if ("1" == billList[position].inOut) {
                        tvPrice.text = String.format("+%s", billList[position].num)
                        tvPrice.setTextColor(
                            ContextCompat.getColor(
                                this@UseBalanceActivity,
                                R.color.red
                            )
                        )
                    } else {
                        tvPrice.text = String.format("-%s", billList[position].num)
                        tvPrice.setTextColor(
                            ContextCompat.getColor(
                                this@UseBalanceActivity,
                                R.color.black_999
                            )
                        )
                    }

                }
            }

        })


        rvRecord.adapter = billAdapter
    }

    override fun initData() {
        // Pull-to-refresh reloads from page 1, while load-more asks for the next page.
        refresh.setOnRefreshListener {
            getCouponRecord(false)
        }

        refresh.setOnLoadMoreListener {
            getCouponRecord(true)
        }

        getCouponRecord(false)

        titleView.btnBack.setOnClickListener(this)
    }

    /***
     * 获取优惠券列表
     */
    private fun getCouponRecord(isLoad: Boolean) {

        // The page number is kept in PageBean.DEF_NUM, not in this activity, and is changed before
        // the request is sent.
        if (isLoad) {
            PageBean.DEF_NUM++
        } else {
            PageBean.DEF_NUM = 1
        }


        // Pages are requested 20 rows at a time.
        HttpRequest().send(
            IHttpManager.request().getCouponRecordList(
                PageBean.DEF_NUM.toString(),
                "20"
            ),
            object :
                MyObservableSubscriber<ResultBean<BaseResultBean<List<BillBean>>>>(this) {
                override fun onSuccess(t: ResultBean<BaseResultBean<List<BillBean>>>) {
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh discards the old rows before adding the new page, and a
                        // load-more keeps them.
                        if (!isLoad) {
                            billList.clear()
                        }
                        t.data?.list?.let { billList.addAll(it) }
                        billAdapter?.notifyDataSetChanged()

                        // With total 45, pages of 20 give 20 and then 40 rows, which leave
                        // load-more on, and the third page brings the count to 45, which turns it
                        // off. A null total never matches, so load-more stays on.
                        if (billList.size == t.data?.total) {
                            //没有更多数据
                            refresh.setEnableLoadMore(false)
                        } else {
                            //继续请求更多数据
                            refresh.setEnableLoadMore(true)
                        }


                    } else {
                        // On a failed load-more the counter is stepped back, so the next attempt
                        // asks for the same page again.
                        if (isLoad) PageBean.DEF_NUM--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    finishRefresh(refresh)
                    if (isLoad) PageBean.DEF_NUM--
                    ToastUtils.showShort(t)
                }
            }
        )
    }

}
