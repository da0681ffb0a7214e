/*
 * Lets the user choose one item for each search condition and shows how many people match the
 * current choices. initView takes a PublishParam from the launching intent and sets up the list,
 * and initData loads the conditions page by page into conditionList, copying in any choices the
 * PublishParam already carries. Tapping a row loads that condition's items into a single-choice
 * picker. A pick is stored in treeMap under the condition id, then resultData rebuilds
 * publishParam.conditions and searchCondition reports the new count through the screen, an
 * EventBus message and the activity result.
 */
package com.obnoria.hyxad.activity.publish

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.hyxad.bean.PublishParam
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.PageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.SelectUtils
import kotlinx.android.synthetic.main.activity_search_condition.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeMap

//筛选条件
class SearchConditionActivity : BaseActivity(), IClickListener {
    var conditionAdapter: BaseRecyclerAdapter<ConditionBean>? = null
    /**
     * Rows shown by the adapter; click listeners and picker callbacks look rows up by adapter
     * position, so the list must not be reordered while a picker is open.
     */
    private var conditionList = ArrayList<ConditionBean>()
    private val selectMap = HashMap<Int, String>()
    /**
     * Replaced in initView by the object from the intent; its conditions list carries earlier
     * choices in, and matchingNum is updated after each successful search.
     */
    var publishParam = PublishParam()
    /**
     * Items of the condition last opened; it is cleared and refilled on every fetch, so the
     * picker's index lines up with it and with conditionNames.
     */
    var conditionNextList = ArrayList<ConditionBean>()
    /**
     * Values are item beans whose id is the item id and whose conditionName is the row name; being
     * a TreeMap, resultData appends them in condition-id order.
     */
    var treeMap = TreeMap<String, ConditionBean>()

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack->{
                finish()
            }
            R.id.btnSearch->{
                // Re-running resultData lets the count be refreshed even when nothing new was
                // picked.
                resultData()
            }
        }
    }
    override fun initView() {
        val titleView = findViewById<TitleView>(R.id.titleView)
        MyBarUtils.setTitleRL(this, true, titleView)
        // The caller must put a PublishParam under "data"; if the extra is missing, this cast
        // throws.
        publishParam = intent.extras?.getSerializable("data") as PublishParam
        publishParam.matching=true
        val totalPeople = publishParam.matchingNum ?: "0"
        val total = "总共：${totalPeople} 人"
        // Index 3 skips the three characters "总共：", so only the number and "人" are coloured; e.g.
        // "总共：12 人" colours "12 人".
        AppUtils.setPartColor(
            this@SearchConditionActivity, tvTotalNum, R.color.red,
            total, 3, total.length
        )

        rvCondition.layoutManager = LinearLayoutManager(this)
        conditionAdapter = BaseRecyclerAdapter(conditionList,
            R.layout.view_search_condition_list,
            object : BaseRecyclerAdapter.OnBindViewListener<ConditionBean> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                    val tvType = viewHolder.itemView.findViewById<TextView>(R.id.tvType)
                    val tvConditionName =
                        viewHolder.itemView.findViewById<TextView>(R.id.tvConditionName)
                    tvType.setTextColor(Color.parseColor("#999999"))
                    tvConditionName.text = conditionList[position].name
                    tvType.text = conditionList[position].conditionItemName

                    // Only rows that already carry an item, either from publishParam or from a
                    // pick, are registered.
                    if (!TextUtils.isEmpty(conditionList[position].conditionItemId)) {
                        val bean = ConditionBean()
                        bean.id = conditionList[position].conditionItemId
                        bean.conditionId = conditionList[position].id
                        bean.name = conditionList[position].conditionItemName
                        bean.conditionName = conditionList[position].name
                        // Rows are added to treeMap as they are bound; resultData keeps the choices
                        // carried in from publishParam for rows not bound yet. The key is the
                        // condition id, so each condition holds at most one chosen item.
                        treeMap[conditionList[position].id ?: ""] = bean
                    }
                    // The position is captured at bind time, so it refers to whatever row sits
                    // there after a refresh rebinds.
                    linContent.setOnClickListener {
                        getConditionListNext(
                            position,
                            conditionList[position].name ?: "",
                            tvType
                        )
                    }
                }
            })
        rvCondition.adapter = conditionAdapter
    }

    override fun initData() {
        // Load-more stays off until a first page shows that more rows remain on the server.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener { getConditionList(false) }
        refresh.setOnLoadMoreListener { getConditionList(true) }
        getConditionList(false)
        titleView.btnBack.setOnClickListener(this)
        btnSearch.setOnClickListener(this)
    }

    /**
     * An empty treeMap leaves publishParam.conditions as it arrived. Otherwise the list is
     * replaced by the current selections plus the earlier choices on rows not in treeMap.
     */
    internal fun resultData() {
        if (treeMap.isNotEmpty()) {
            val list = ArrayList<ConditionBean>()
            publishParam.conditions?.forEach { if (!treeMap.containsKey(it.conditionId ?: "")) list.add(it) }
            for ((key, value) in treeMap) {
                val bean = ConditionBean()
                bean.conditionId = key
                bean.conditionItemId = value.id
                bean.conditionItemName = value.name
                bean.conditionName = value.conditionName
                list.add(bean)
            }
            publishParam.conditions = list
        }
        searchCondition(publishParam)
    }

    /**
     * 获取条件单列表
     */
    private fun getConditionList(isLoad: Boolean) {
        // The page counter lives on PageBean rather than on this activity, so a refresh resets it
        // to 1 and each load-more moves it one page forward.
        if (isLoad) {
            PageBean.DEF_NUM++
        } else {
            PageBean.DEF_NUM = 1
        }
        // Pages hold 20 conditions.
        HttpRequest().send(IHttpManager.request().getConditionList1(
            PageBean.DEF_NUM.toString(), "20"
        ), object :
            MyObservableSubscriber<ResultBean<BaseResultBean<List<ConditionBean>>>>(this) {
            override fun onSuccess(t: ResultBean<BaseResultBean<List<ConditionBean>>>) {
                finishRefresh(refresh)
                if (t.isSuccess) {
                    if (!isLoad) {
                        conditionList.clear()
                    }
                    t.data?.list?.let { list ->
                        for (item in list) {
                            // Because resultData writes each pick back into
                            // publishParam.conditions, a pull-to-refresh shows the pick again, and
                            // binding re-adds it to treeMap.
                            publishParam.conditions?.forEach { cItem ->
                                if (cItem.conditionId == item.id) {
                                    item.conditionItemName = cItem.conditionItemName
                                    item.conditionItemId = cItem.conditionItemId
                                }
                            }
                            conditionList.add(item)
                        }
                    }
                    conditionAdapter?.notifyDataSetChanged()
                    // With total 45, three full pages reach 45 rows and load-more turns off; a
                    // missing total becomes -1, which never matches, so load-more stays on.
                    if (conditionList.size == (t.data?.total ?: -1)) {
                        refresh.setEnableLoadMore(false)
                    } else {
                        refresh.setEnableLoadMore(true)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }

            }

            override fun onFailed(t: String) {
                finishRefresh(refresh)
                ToastUtils.showShort(t)
            }

        })
    }


    /**
     * 获取条件下的选项列表
     */
    internal fun getConditionListNext(position: Int, name: String, tvType: TextView) {
        val conditionNames = ArrayList<String>()
        // All items of one condition are requested as a single page of up to 999.
        HttpRequest().send(IHttpManager.request().getConditionList2(
            conditionList[position].id ?: "", "1", "999"
        ), object :
            MyObservableSubscriber<ResultBean<BaseResultBean<List<ConditionBean>>>>(this) {
            override fun onSuccess(t: ResultBean<BaseResultBean<List<ConditionBean>>>) {
                if (t.isSuccess) {
                    conditionNextList.clear()
                    t.data?.list?.let { list ->
                        for (item in list) {
                            conditionNames.add(item.name ?: "")
                            conditionNextList.add(item)
                        }
                    }
                    // Each row's own title is passed as name below so the chosen bean keeps it as
                    // conditionName.
                    SelectUtils.showSingle2(this@SearchConditionActivity,
                        conditionNames,
                        object : OnCallback<Int> {
                            override fun callback(index: Int?) {
                                // A null index falls back to the first item.
                                tvType.text = conditionNames[index ?: 0]
                                val bean = conditionNextList[index ?: 0]
                                bean.conditionName = name
                                // This replaces any earlier pick for the same condition.
                                treeMap[conditionList[position].id ?: ""] = bean
                                // The row model is updated so a later rebind shows the pick; the
                                // adapter is not notified, because tvType was already set
                                // directly.
                                conditionList[position].conditionItemName=conditionNames[index?:0]
                                // Each pick starts a new search at once, without waiting for the
                                // search button.
                                resultData()
                            }
                        })
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }
        })
    }


    private fun searchCondition(param: PublishParam) {
        HttpRequest().send(IHttpManager.request().searchCondition(
            param
        ), object : MyObservableSubscriber<ResultBean<ConditionBean>>(this) {
            override fun onSuccess(t: ResultBean<ConditionBean>) {
                if (t.isSuccess) {
                    // Unlike the text built in initView, this one has no space before "人";
                    // colouring still starts after the three-character prefix.
                    val total = "总共：${t.data?.peopleNum}人"
                    AppUtils.setPartColor(
                        this@SearchConditionActivity, tvTotalNum, R.color.red,
                        total, 3, total.length
                    )

                    // param is publishParam itself when called from resultData, so the new count
                    // stays with the activity's state.
                    param.matchingNum = t.data?.peopleNum
                    // Other screens receive the updated parameters through this message; the
                    // result extra below falls back to "0" when the count is null.
                    EventBus.getDefault().post(MessageBean(CMD.UPDATE_CONDITION, param))
                    val intent = Intent()
                    intent.putExtra("num", t.data?.peopleNum ?: "0")
                    // Only the latest successful search sets the result, so whatever the user does
                    // after that decides what the caller gets on finish.
                    setResult(Activity.RESULT_OK, intent)
                } else {
                    ToastUtils.showShort(t.msg)
                }

            }

            override fun onFailed(t: String) {
                ToastUtils.showShort(t)
            }
        })
    }

    override fun layoutID(): Int = R.layout.activity_search_condition
}
