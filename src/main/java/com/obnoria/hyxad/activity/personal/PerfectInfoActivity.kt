/*
 * Collects a user's home area, industry and job, and a set of condition tags, then submits them in
 * one save request. initData starts separate requests for the saved profile, the industry-job
 * tree, a tooltip, the lock length in days and the first page of conditions, and wires the clicks.
 * Picks only change working state: areaParam is filled from an UPDATE_ADDRESS event received
 * through EventBus, industryParam by the job picker, and treeMap by each condition row's picker.
 * On the save button the labels are checked, and after confirmation that state is copied into
 * baseParam and posted. Rows changed too recently stay locked, judged by the "now" time in the
 * profile reply.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.publish.AddressAreaActivity
import com.obnoria.hyxad.bean.AreaBean
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.hyxad.bean.JobBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.utils.PickerUtils
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.bean.PageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.DateUtils
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.SelectUtils

import java.util.Date
import java.util.TreeMap

import kotlinx.android.synthetic.main.activity_perfect_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 完善信息（地区-行业职位标签）
 */
class PerfectInfoActivity : BaseActivity(), IClickListener {
    /**
     * Returns the layout whose views the synthetic import binds as tvAddress, tvJobs, rvCondition,
     * refresh and the others used below.
     */
    override fun layoutID(): Int {
        return R.layout.activity_perfect_info
    }

    /**
     * One click handler for the back button, the save button and the two picker rows; initData
     * attaches each of those views to this listener.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.rlAddress -> {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                // The current addressMap goes along as a JSON string. Request code 1 is never
                // acted on, because onActivityResult returns without reading the result.
                bundle.putSerializable("data", GsonUtils.toJson(addressMap))
                startActivityForResult(Intent(this, AddressAreaActivity::class.java).putExtras(bundle), 1)
            }
            R.id.rlJobs -> {
                // jobList and jobNextList are parallel: entry i of jobNextList holds the jobs of
                // industry i, so the picker's second column follows its first. Both are empty
                // until getJobList succeeds.
                PickerUtils.showJobPicker(this, jobList, jobNextList, object : OnCallback<OtherBean> {
                    override fun callback(t: OtherBean?) {
                        if (t == null)
                            return
                        // Only industryParam and the label change here; nothing is sent until the
                        // confirm callback copies industryParam into baseParam.
                        industryParam.jobId = t.option2Id
                        industryParam.industryId = t.option1Id

                        tvJobs.text = String.format("%s-%s", t.option1, t.option2)
                    }
                })
            }
            R.id.btnRightText -> {
                // The checks read the labels, so values shown from getPerfectInfo pass even if
                // nothing was picked on this screen.
                val address = tvAddress.text.toString().trim()
                val job = tvJobs.text.toString().trim()
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShort("请选择常住地")
                    return
                }
                if (TextUtils.isEmpty(job)) {
                    ToastUtils.showShort("请选择行业职位")
                    return
                }

                CusDialog.showAlert(this, R.drawable.img_tc2, "是否确认资料已完善？", 1, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        // Only the value 1 from the dialog goes on; any other value, null
                        // included, leaves all state unchanged.
                        if (t == 1) {
                            // Area and industry are taken from areaParam and industryParam. Picks
                            // made on this screen have already updated them; one not picked is
                            // left out, so the saved one stays.
                            baseParam.area = if (TextUtils.isEmpty(areaParam.provinceId)) null else areaParam
                            baseParam.industry = if (TextUtils.isEmpty(industryParam.jobId)) null else industryParam
                            // With no condition picked, baseParam.conditions is not touched.
                            // Otherwise conditionParams is rebuilt from scratch, so confirming
                            // twice does not stack entries, giving one entry per conditionId in
                            // the TreeMap's sorted key order.
                            if (treeMap.isNotEmpty()) {
                                conditionParams.clear()
                                for (entry in treeMap) {
                                    val param = ConditionBean()
                                    param.bindId = entry.value.bindId
                                    param.conditionId = entry.key
                                    param.conditionItemId = entry.value.id
                                    conditionParams.add(param)
                                }
                                baseParam.conditions = conditionParams
                            }
                            save()
                        }
                    }
                })
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)

        // This registration pairs with the unregister in onDestroy; while registered,
        // onMessageEvent receives MessageBean posts on the main thread.
        EventBus.getDefault().register(this)

        rvCondition.layoutManager = LinearLayoutManager(this)
        // Each row shows a condition's name and its current item. A tap opens the item picker for
        // that condition, unless the row's change lock is still running.
        conditionAdapter = BaseRecyclerAdapter(conditionList, R.layout.view_search_condition_list, object : BaseRecyclerAdapter.OnBindViewListener<ConditionBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val layout = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                val tvType = viewHolder.itemView.findViewById<TextView>(R.id.tvRight)
                val tvConditionName = viewHolder.itemView.findViewById<TextView>(R.id.tvConditionName)

                tvType.setTextColor(Color.parseColor("#999999"))
                tvConditionName.text = conditionList[position].conditionName
                tvType.text = conditionList[position].conditionItemName

                layout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // An empty lastTime means the condition was never changed, so the picker
                        // opens at once.
                        if (TextUtils.isEmpty(conditionList[position].lastTime)) {
                            getConditionListNext(conditionList[position].conditionId ?: "", conditionList[position].bindId, tvType)
                        } else {
                            // 上次修改后需经过有效天数才可再次修改
                            val oldTime = Date()
                            // The unlock moment is lastTime plus validDays days. With the default 30
                            // days that is 86,400,000 × 30 = 2,592,000,000 ms. The Int day length
                            // is widened to Long by validDays, so the product does not wrap.
                            oldTime.time = DateUtils.toTime(conditionList[position].lastTime) + 24 * 60 * 60 * 1000 * validDays

                            val newTime = Date()
                            // The current time is the now field of the getPerfectInfo reply, not
                            // the device clock. Example with validDays 30: a lastTime 10 days
                            // before now puts oldTime 20 days ahead, so the picker stays shut; at
                            // 31 days it opens.
                            newTime.time = DateUtils.toTime(perfectInfo?.now)

                            // A locked row gives no message; the tap is just ignored.
                            if (newTime.after(oldTime)) {
                                getConditionListNext(conditionList[position].conditionId ?: "", conditionList[position].bindId, tvType)
                            }
                        }


                    }
                })
            }
        })

        rvCondition.adapter = conditionAdapter
        rvCondition.isFocusable = false

    }

    override fun initData() {
        // Load-more starts off. getConditionList turns it on only when the rows held do not yet
        // match the server total.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener(object: OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getConditionList(false)
            }
        })
        refresh.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getConditionList(true)
            }
        })

        // getPerfectInfo and getValidDays run in parallel. The lock checks in getPerfectInfo use
        // whatever validDays holds when its reply arrives.
        getPerfectInfo()
        getJobList()

        tvTips.visibility = View.GONE
        // The tip stays hidden unless this request returns data.
        getSysCode("perfect_information")

        getValidDays("profile_valid_time")

        // Loads the first page of conditions. A refresh reloads from page 1, and a load-more asks
        // for the next page.
        getConditionList(false)

        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        rlAddress.setOnClickListener(this)
        rlJobs.setOnClickListener(this)

    }

    /**
     * The last area pick, mapping level index to area. onMessageEvent reads keys 0 to 4 as
     * province, city, area, street and district.
     */
    private var addressMap: TreeMap<Int, AreaBean>? = null
    /**
     * The profile reply from getPerfectInfo. Its now field is the reference time for the condition
     * row locks.
     */
    internal var perfectInfo: AreaBean? = null

    /**
     * Runs on the main thread, so it can set views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageBean) {
        when (event.type) {
            CMD.UPDATE_ADDRESS -> {
                // Below, all five ids are cleared before the loop, so a shorter new pick, such as
                // province and city only, cannot keep a street or district id from an earlier
                // pick.
                addressMap = event.datas as TreeMap<Int, AreaBean>?
                areaParam.provinceId = ""
                areaParam.cityId = ""
                areaParam.areaId = ""
                areaParam.streetId = ""
                areaParam.districtId = ""

                var address = ""
                if (addressMap != null) {
                    for (entry in addressMap!!) {
                        val area = entry.value

                        // A TreeMap iterates keys in ascending order, so the names join from
                        // province down.
                        when(entry.key) {
                            0 -> {
                                areaParam.provinceId = area.id
                                areaParam.provinceName = area.name
                            }
                            1 -> {
                                areaParam.cityId = area.id
                                areaParam.cityName = area.name
                                LogUtils.e("====城市名称--${area.name}")
                            }
                            2 -> {
                                areaParam.areaId = area.id
                                areaParam.areaName = area.name
                            }
                            3 -> {
                                areaParam.streetId = area.id
                                areaParam.streetName = area.name
                            }
                            4 -> {
                                areaParam.districtId = area.id
                                areaParam.districtName = area.name
                            }
                        }
                        // Each name gets a trailing dash, and substringBeforeLast then drops the
                        // last one. Example: {0: A, 1: B} builds "A-B-" and shows "A-B". A null
                        // map leaves "", which has no dash and is shown as it is.
                        address += "${area.name}-"
                    }
                }

                tvAddress.text = address.substringBeforeLast("-")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return
    }

    /**
     * Loads a tooltip text for the given key from the tooltip_text group and shows it above the
     * form. A failure or an unsuccessful reply only shows a toast.
     */
    private fun getSysCode(key: String) {
        HttpRequest<ResultBean<SysBean>>().send(IHttpManager.request().getSysCode(key, "tooltip_text"),
            object : MyObservableSubscriber<ResultBean<SysBean>>() {
                override fun onSuccess(bean: ResultBean<SysBean>) {
                    if (bean.isSuccess) {
                        val data = bean.data
                        if (data != null) {
                            tvTips.visibility = View.VISIBLE
                            tvTips.text = data.codeValue
                        }

                    } else {
                        ToastUtils.showShort(bean.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 获取正有效期
     */
    private fun getValidDays(key: String) {
        // Reads the lock length in days from the system group. On a failure or an unsuccessful
        // reply, validDays keeps its value and no message is shown.
        HttpRequest<ResultBean<SysBean>>().send(IHttpManager.request().getSysCode(key, "system"),
            object : MyObservableSubscriber<ResultBean<SysBean>>() {
                override fun onSuccess(bean: ResultBean<SysBean>) {
                    if (bean.isSuccess) {
                        val data = bean.data
                        if (data != null) {
                            val codeValue = data.codeValue
                            // A null codeValue sets validDays to 0, so locks expire right at the
                            // last change time. Until this reply arrives, validDays keeps its
                            // default of 30.
                            validDays = if (codeValue != null) codeValue.toLong() else 0L
                        }
                    }
                }

                override fun onFailed(msg: String?) {
                }
            })
    }

    /**
     * The rows bound to rvCondition. They are replaced on refresh and appended on load-more.
     */
    internal var conditionList = arrayListOf<ConditionBean>()
    private var conditionAdapter: BaseRecyclerAdapter<ConditionBean>? = null

    /**
     * PageBean.DEF_NUM is the page counter. A refresh sets it to 1, and a load-more moves it one
     * page ahead. A failed load-more moves it back, so the same page is asked for again. Each page
     * holds 20 rows.
     */
    private fun getConditionList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.DEF_NUM++
        } else {
            PageBean.DEF_NUM = 1
        }

        HttpRequest<ResultBean<BaseResultBean<List<ConditionBean>>>>().send(IHttpManager.request().getConditionList(PageBean.DEF_NUM.toString(), "20"),
            object : MyObservableSubscriber<ResultBean<BaseResultBean<List<ConditionBean>>>>() {
                override fun onSuccess(bean: ResultBean<BaseResultBean<List<ConditionBean>>>) {
                    finishRefresh(refresh)
                    if (bean.isSuccess) {
                        // Clearing only after a successful refresh keeps the old rows on screen if
                        // the request fails.
                        if (!isLoad)
                            conditionList.clear()

                        if (bean.data?.list != null) {
                            conditionList.addAll(bean.data!!.list!!)
                            conditionAdapter?.notifyDataSetChanged()
                        }

                        // Load-more stays on until the rows held equal the server total. Example
                        // with a total of 45: after pages 1 and 2 there are 40 rows, so it stays
                        // on; page 3 brings the count to 45 and turns it off.
                        if (conditionList.size == bean.data?.total) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }

                    } else {
                        if (isLoad) PageBean.DEF_NUM--
                        ToastUtils.showShort(bean.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    finishRefresh(refresh)
                    if (isLoad) PageBean.DEF_NUM--
                    ToastUtils.showShort(msg)
                }
            })
    }

    internal var conditionNextList = arrayListOf<ConditionBean>()
    /**
     * Fetches all items of one condition as a single page of up to 999 and shows their names in a
     * single-choice picker. It then records the chosen item in treeMap under conditionId, tagged
     * with the row's bindId. names and conditionNextList are filled in the same order, so the
     * picker's index points at the matching item.
     */
    fun getConditionListNext(conditionId: String, bindId: String?, tvType: TextView) {
        val names = arrayListOf<String>()
        HttpRequest<ResultBean<BaseResultBean<List<ConditionBean>>>>().send(IHttpManager.request().getConditionList2(conditionId, "1", "999"),
            object : MyObservableSubscriber<ResultBean<BaseResultBean<List<ConditionBean>>>>(this) {
                override fun onSuccess(bean: ResultBean<BaseResultBean<List<ConditionBean>>>) {
                    if (bean.isSuccess) {

                        conditionNextList.clear()
                        bean.data?.list?.forEach {
                            names.add(it.name ?: "")
                            conditionNextList.add(it)
                        }

                        SelectUtils.showSingle2(this@PerfectInfoActivity, names, object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                val name = names[t ?: 0]
                                tvType.text = name

                                conditionNextList[t ?: 0].bindId = bindId
                                // The map is keyed by conditionId, so picking again for the same
                                // condition replaces the earlier choice instead of adding one. The
                                // label changes at once, but nothing is sent until save.
                                treeMap[conditionId] = conditionNextList[t ?: 0]
                            }
                        })
                    } else {
                        ToastUtils.showShort(bean.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * The chosen item for each conditionId. getConditionListNext fills it, and the confirm
     * callback reads it.
     */
    internal var treeMap = TreeMap<String, ConditionBean>()
    private var conditionParams = arrayListOf<ConditionBean>()
    /**
     * The request body for savePerfectInfo, filled only in the confirm callback.
     */
    private var baseParam = BaseParam()

    /**
     * 有效时间（天）
     */
    internal var validDays = 30L

    /**
     * Posts baseParam. On success it returns RESULT_OK to the caller and closes. Otherwise the
     * screen stays open with a toast, so the user can try again.
     */
    private fun save() {
        HttpRequest<ResultBean<String>>().send(IHttpManager.request().savePerfectInfo(baseParam),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(bean: ResultBean<String>) {
                    if (bean.isSuccess) {
                        ToastUtils.showShort("提交成功")

                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastUtils.showShort(bean.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Working copies of the area and the industry for the request. onMessageEvent and the job
     * picker fill them, and the confirm callback moves them into baseParam.
     */
    private var areaParam = AreaBean()
    private var industryParam = JobBean()
    /**
     * Loads the saved profile and shows its address and industry-job labels. It enables the
     * address row and the job row each only when that item's last change is more than validDays
     * days old.
     */
    private fun getPerfectInfo() {
        HttpRequest<ResultBean<AreaBean>>().send(IHttpManager.request().getPerfectInfo(),
            object : MyObservableSubscriber<ResultBean<AreaBean>>(this) {
                override fun onSuccess(bean: ResultBean<AreaBean>) {
                    if (bean.isSuccess) {
                        val data = bean.data

                        if (data != null) {
                            perfectInfo = data

                            tvAddress.text = data.address
                            if (!TextUtils.isEmpty(data.industryName))
                                // The job label is set only when an industry name exists. Without
                                // one the label stays empty, and the save check asks for a pick.
                                tvJobs.text = String.format("%s-%s", data.industryName, data.jobName)

                            if (TextUtils.isEmpty(data.addressLastTime)) {
                                rlAddress.isEnabled = true

                            } else {
                                val oldTime = Date()
                                // Same rule as for conditions: the address stays locked until
                                // validDays days after addressLastTime, measured against the
                                // server's "now".
                                oldTime.time = DateUtils.toTime(data.addressLastTime) + 24 * 60 * 60 * 1000 * validDays

                                val newTime = Date()
                                newTime.time = DateUtils.toTime(data.now)

                                // A disabled row ignores taps, so the address picker cannot be
                                // opened. Example with validDays 30: an addressLastTime 31 days
                                // before now enables the row, and 29 days keeps it off.
                                rlAddress.isEnabled = newTime.after(oldTime)
                            }


                            // The job row follows the same lock rule, using jobLastTime.
                            if (TextUtils.isEmpty(data.jobLastTime)) {
                                rlJobs.isEnabled = true

                            } else {
                                val oldTime = Date()
                                oldTime.time = DateUtils.toTime(data.jobLastTime) + 24 * 60 * 60 * 1000 * validDays

                                val newTime = Date()
                                newTime.time = DateUtils.toTime(data.now)

                                rlJobs.isEnabled = newTime.after(oldTime)
                            }

                        }
                    } else {
                        ToastUtils.showShort(bean.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private val jobList = arrayListOf<JobBean>()
    private val jobNextList = arrayListOf<List<JobBean>>()
    /**
     * Each success rebuilds both parallel lists, so repeated calls do not duplicate industries. A
     * failure leaves the previous lists in place.
     */
    private fun getJobList() {

        HttpRequest<ResultBean<List<JobBean>>>().send(IHttpManager.request().getJobList(),
            object : MyObservableSubscriber<ResultBean<List<JobBean>>>() {
                override fun onSuccess(bean: ResultBean<List<JobBean>>) {
                    if (bean.isSuccess) {

                        jobList.clear()
                        jobNextList.clear()

                        bean.data?.forEach {
                            val jobs = arrayListOf<JobBean>()
                            it.jobs?.forEach { job ->
                                jobs.add(job)
                            }
                            jobNextList.add(jobs)
                            jobList.add(it)
                        }

                    } else {
                        ToastUtils.showShort(bean.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery to this screen, matching the register in initView.
        EventBus.getDefault().unregister(this)
    }

}
