/*
 * Shows a paged list of surveys in a RecyclerView inside a pull-to-refresh container, fetched from
 * the server 20 rows at a time. initView builds the adapter over surveyList, initData wires the
 * refresh and load-more gestures to one loader and then fetches the first page. The loader fills
 * surveyList and then notifies the adapter. Each row shows the title and a coloured status chosen
 * from the audit and expiry states, and a tap opens one of two screens with the survey id. pageNum
 * is shared by all loads and steps back when a load-more fails.
 */
package com.obnoria.hyxad.fragment.publish

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.SurveyDetailActivity
import com.obnoria.hyxad.activity.publish.ExactSurveyActivity
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import kotlinx.android.synthetic.main.fragment_survey.*

class SurveyFragment : BaseFragment() {

    private var param1 = 0
    private val ARG_PARAM1 = "param1"

    private var pageNum = 1

    companion object {
        /**
         * Stores param1 in the fragment arguments so onCreate can read it back, including after
         * the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            SurveyFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments param1 keeps its default of 0.
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    // Its binding callback reads surveyList directly, so every change to that list must be
    // followed by notifyDataSetChanged.
    var surveyAdapter: BaseRecyclerAdapter<InformationBean>? = null
    var surveyList = arrayListOf<InformationBean>()

    override fun initView() {
        rvSurvey.layoutManager = LinearLayoutManager(activity)
        surveyAdapter = BaseRecyclerAdapter<InformationBean>(surveyList, R.layout.view_publish_survey_list, object : BaseRecyclerAdapter.OnBindViewListener<InformationBean> {
            override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                val rlContent = holder.itemView.findViewById<RelativeLayout>(R.id.rlContent)
                val tvStatus = holder.itemView.findViewById<TextView>(R.id.tvStatus)
                val tvName = holder.itemView.findViewById<TextView>(R.id.tvName)

                val bean = surveyList[position]
                tvName.text = bean.title

                // auditState 0 gives a yellow status and 2 gives a red one; for 1 the text depends
                // on expireState.
                when (bean.auditState) {
                    //审核中
                    0 -> {
                        tvStatus.text = "审核中"
                        // activity!! throws if a row is bound while the fragment is detached.
                        tvStatus.setTextColor(ContextCompat.getColor(activity!!, R.color.yellow))
                    }
                    //审核失败
                    2 -> {
                        tvStatus.text = "审核失败"
                        tvStatus.setTextColor(ContextCompat.getColor(activity!!, R.color.red))
                    }
                    //审核通过
                    1 -> {
                        when (bean.expireState) {
                            //已截止
                            1 -> {
                                tvStatus.text = "已截止"
                                tvStatus.setTextColor(ContextCompat.getColor(activity!!, R.color.red))
                            }
                            else -> {
                                // Shows claimed over total packets, where claimed is total minus
                                // rest and a null rest counts as 0. For example, total 50 and rest
                                // 12 gives 38/50.
                                tvStatus.text = String.format("完成度：%d/%d",
                                    (bean.packetTotalNum ?: 0) - (bean.packetRestNum ?: 0), bean.packetTotalNum)
                                tvStatus.setTextColor(ContextCompat.getColor(activity!!, R.color.yellow))
                            }
                        }
                    }
                }

                rlContent.setOnClickListener {
                    // Surveys with auditState 2 open the edit screen; all others open the detail
                    // screen. Both get the survey id as the "id" extra.
                    if (bean.auditState == 2)
                        startActivity(Intent(activity, ExactSurveyActivity::class.java).putExtra("id", bean.id))
                    else
                        startActivity(Intent(activity, SurveyDetailActivity::class.java).putExtra("id", bean.id))

                }
            }
        })
        rvSurvey.adapter = surveyAdapter
    }

    override fun initData() {
        // A pull-down reloads from page 1, and load-more asks for the next page.
        refresh.setOnRefreshListener {
            getExactSurveyList(false)
        }

        refresh.setOnLoadMoreListener {
            getExactSurveyList(true)
        }

        getExactSurveyList(false)
    }

    // Load-more moves to the next page; any other call restarts at page 1 and, on success,
    // replaces the list instead of appending. Each page asks for 20 rows. A failed load-more
    // moves back, so the same page is asked for again.
    private fun getExactSurveyList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest().send(IHttpManager.request().getExactSurveyList(pageNum.toString(), "20"), object : MyObservableSubscriber<ResultBean<BaseResultBean<List<InformationBean>>>>(activity) {
            override fun onSuccess(t: ResultBean<BaseResultBean<List<InformationBean>>>) {
                // Runs before the result is checked, so the refresh or load indicator stops
                // whether or not the call succeeds.
                finishRefresh(refresh)
                if (t.isSuccess) {
                    // The list is cleared only after a successful page-1 response, so a failed
                    // refresh keeps the old rows on screen.
                    if (!isLoad) surveyList.clear()
                    t.data?.list?.let { surveyList.addAll(it) }
                    surveyAdapter?.notifyDataSetChanged()

                    // Load-more stays enabled while the row count differs from the server total.
                    // With a total of 45, two pages hold 40 rows and load-more stays on; after the
                    // third page the count reaches 45 and it turns off.
                    if (t.data?.total != surveyList.size) refresh.setEnableLoadMore(true)
                    else refresh.setEnableLoadMore(false)

                } else {
                    // The pageNum > 1 guard keeps the page number at 1 or above.
                    if (isLoad && pageNum > 1) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                finishRefresh(refresh)
                if (isLoad && pageNum > 1) pageNum--
                ToastUtils.showShort(t)
            }
        })
    }

    override fun layoutID(): Int {
        // This layout supplies the rvSurvey and refresh views that the synthetic imports resolve.
        return R.layout.fragment_survey
    }
}
