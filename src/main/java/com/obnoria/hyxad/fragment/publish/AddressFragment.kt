/*
 * Shows one level of a five-level address picker (levels 0 to 4) as a selectable list. Picks are
 * kept in a TreeMap keyed by level, which is taken from the host AddressAreaActivity's addressMap.
 * The level comes from the newInstance argument, or later from update. Levels below 4 load through
 * getArea with the parent level's code, while level 4 loads paged rows through getDistrict with
 * the parent's id. A row tap either toggles this level's pick or, when a deeper level is already
 * picked, first asks for confirmation through CusDialog, and callback then clears the deeper
 * levels. initView fills map and initData dereferences it with !!, so initView has to run first.
 */
package com.obnoria.hyxad.fragment.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.publish.AddressAreaActivity
import com.obnoria.hyxad.activity.publish.CreateVillageActivity
import com.obnoria.hyxad.bean.AreaBean
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import java.util.TreeMap

/**
 * Implements IClickListener so that the create button can route taps to onClickView; initData
 * registers it with setOnClickListener(this) at its end.
 */
class AddressFragment : BaseFragment(), IClickListener {

    override fun onClickView(v: View?) {
        // Only the create button is handled. Ids are joined in ascending level order because
        // TreeMap iterates by key, and each id is followed by a comma: picks with ids 11 and 22
        // give "11,22,". Request code 1 is the one onActivityResult checks before reloading level
        // 4.
        if (v?.id == R.id.btnToCreate) {
            var sid = ""
            map?.apply {
                for (m in this) {
                    sid += m.value.id + ","
                }
            }
            //创建小区
            startActivityForResult(
                Intent(activity, CreateVillageActivity::class.java)
                    .putExtra("id",sid)
                , 1
            )
        }
    }

    /**
     * Built in initView; every use goes through ?., so a notify issued before initView does
     * nothing.
     */
    private var addressAdapter: BaseRecyclerAdapter<AreaBean>? = null
    private var addressActivity: AddressAreaActivity? = null
    //地区列表
    private var addressList = arrayListOf<AreaBean>()
    // 0 获取省 1 获取市 2 获取区 3 获取街道 4 获取小区
    private var areaType = 0
    // 传入的编辑信息
    private var perfectInfo: AreaBean? = null
    //存放地址
    private var map: TreeMap<Int, AreaBean>? = null
    /**
     * Bundle key for the level. It is an instance property, yet newInstance can read it because
     * the apply block runs on the new fragment.
     */
    private val ARG_PARAM1 = "param1"

    /**
     * Row position of the last tap on this page, or -1. The click handler compares it to choose
     * between select and deselect. callback reads it to know which row to store, so it is set
     * before the dialog is shown.
     */
    var selectIndex = -1

    companion object {

        @JvmStatic
        fun newInstance(param1: Int) =
            AddressFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, areaType stays 0, the top level.
        arguments?.let {
            areaType = it.getInt(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_address
    }

    override fun initView() {
        //获取上一个界面的值、
        addressActivity = activity as AddressAreaActivity
        // The host must be AddressAreaActivity, or these casts throw ClassCastException. update
        // reads addressMap from the host again before each reload.
        map = (activity as AddressAreaActivity).addressMap
        perfectInfo = (activity as AddressAreaActivity).perfectInfo
        requireView().findViewById<RecyclerView>(R.id.rvAddress).apply {
            layoutManager = LinearLayoutManager(activity)
            // getArea and getDistrict change rows by mutating addressList in place and then
            // notifying this adapter, which was built with that list.
            addressAdapter = BaseRecyclerAdapter(addressList,
                R.layout.view_address_area_list,
                object : BaseRecyclerAdapter.OnBindViewListener<AreaBean> {
                    override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlContent).apply {
                            val cb = holder.itemView.findViewById<CheckBox>(R.id.cbSelect)
                            val tv = holder.itemView.findViewById<TextView>(R.id.tvName)
                            tv.text = addressList[position].name

                            if (areaType<4) {
                                // A row is shown in blue with its box checked when its id equals
                                // the pick stored for this level. Both branches of the level test
                                // apply the same rule.
                                tv.setTextColor(ContextCompat.getColor(activity!!, if (map!![areaType]?.id == addressList[position].id) R.color.blue else R.color.black_333))
                                cb.isChecked = map!![areaType]?.id == addressList[position].id
                            }else{
                                tv.setTextColor(ContextCompat.getColor(activity!!, if (map!![areaType]?.id == addressList[position].id) R.color.blue else R.color.black_333))
                                cb.isChecked = map!![areaType]?.id == addressList[position].id
                            }


                            // A new listener is set on every bind, capturing the row position at
                            // bind time.
                            setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // A pick at the next level decides the path. If one exists,
                                    // changing this level affects it, so a dialog asks first.
                                    // Otherwise the tap toggles the pick directly. At level 4 the
                                    // direct path is taken unless key 5 is present in map.
                                    val area = map!![areaType + 1]
                                    if (area != null) {
                                        //其选择等级地址
                                        selectIndex = position
                                        // Position 0 at level 0 is the 不限 row that getArea
                                        // inserts. Tapping it ends selection through resultData
                                        // without touching map.
                                        if (areaType==0&&position==0){//不限
                                            addressActivity?.resultData("不限")
                                            return
                                        }
                                        when (areaType) {
                                            0 -> {//切换省提示
                                                // Nothing in map changes here. On confirmation,
                                                // callback clears the deeper levels and stores
                                                // addressList[selectIndex].
                                                CusDialog.showAlert(activity!!, R.drawable.img_tc2, "切换省将清除" + "省以下数据,确认切换吗?", 1, callback)
                                            }
                                            1 -> {//切换市提示
                                                CusDialog.showAlert(activity!!, R.drawable.img_tc2, "切换市将清除" + "市以下数据,确认切换吗?", 1, callback)

                                            }
                                            2 -> {//切换区提示
                                                CusDialog.showAlert(activity!!, R.drawable.img_tc2, "切换区将清除" + "区以下数据,确认切换吗?", 1, callback)

                                            }
                                            3 -> {//切换街道提示
                                                CusDialog.showAlert(activity!!, R.drawable.img_tc2, "切换街道将清除" + "街道以下数据,确认切换吗?", 1, callback)

                                            }
                                        }
                                    } else {
                                        //最后一级小区点击
                                        if (areaType==0&&position==0){//不限
                                            addressActivity?.resultData("不限")
                                            return
                                        }
                                        // Tapping the selected row again clears this level, and
                                        // any other row replaces the pick. For example, tapping
                                        // row 2 stores it and sets selectIndex to 2; tapping row 2
                                        // again removes key areaType and resets selectIndex to -1.
                                        if (selectIndex==position){
                                            map?.remove(areaType)
                                            selectIndex = -1
                                        }else{
                                            map!![areaType] = addressList[position]
                                            selectIndex = position
                                        }

                                        // The whole list rebinds, so the previous highlight is
                                        // cleared as well.
                                        addressAdapter?.notifyDataSetChanged()
                                    }


                                }
                            })
                        }
                    }
                })
            adapter = addressAdapter
        }
    }

    override fun initData() {
        //刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

        // When an existing address is being edited, the saved value for this page's level alone is
        // seeded into map. The matching row can then be highlighted before or without a server
        // match.
        perfectInfo?.apply {

            //查看当前修改id 进行字段赋值
            if (areaType != 0) {
                when(areaType){
                    1 -> {
                        if (!TextUtils.isEmpty(cityId)) {
                            var bean = AreaBean()
                            bean.id = cityId
                            bean.cityName = cityName
                            bean.name = cityName
                            bean.code = cityCode
                            map!![1] = bean
                        }
                    }
                    2 -> {
                        if (!TextUtils.isEmpty(areaId)) {
                            var bean = AreaBean()
                            bean.id = areaId
                            bean.areaName = areaName
                            bean.name = areaName
                            bean.code = areaCode
                            map!![2] = bean
                        }
                    }
                    3 -> {
                        if (!TextUtils.isEmpty(streetId)) {
                            var bean = AreaBean()
                            bean.id = streetId
                            bean.streetName = streetName
                            bean.name = streetName
                            bean.code = streetCode
                            map!![3] = bean
                        }
                    }
                    4 -> {
                        if (!TextUtils.isEmpty(districtId)) {
                            var bean = AreaBean()
                            bean.id = districtId
                            bean.districtName = districtName
                            bean.name = districtName
                            map!![4] = bean
                        }
                    }
                }
            }else{
                if (!TextUtils.isEmpty(provinceId)) {
                    var bean = AreaBean()
                    bean.id = provinceId
                    bean.provinceName = provinceName
                    bean.code = provinceCode
                    // The province bean gets no name here; getArea replaces it with the server row
                    // of the same id when one is returned.
                    map!![0] = bean
                }
            }

        }


        //获取上个等级code
        LogUtils.e("====上级code===" + map!![areaType - 1]?.code)
        // The parent is the level above, key areaType - 1. At level 0 that key is -1, which yields
        // null, and getArea sends an empty code at that level anyway. Level 4 sends the parent id,
        // with an absent one becoming an empty string; the other levels send the parent code.
        if (areaType >= 4) {
            getDistrict(map!![areaType - 1]?.id?:"", false)
        } else {
            getArea(map!![areaType - 1]?.code)
        }

        // Pull to refresh repeats the first load, and passing false to getDistrict restarts it at
        // page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (areaType >= 4) {
                    getDistrict(map!![areaType - 1]?.id?:"", false)
                } else {
                    getArea(map!![areaType - 1]?.code)
                }
            }
        })

        // For levels below 4, load more just reloads the whole list, because getArea has no
        // paging.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (areaType >= 4) {
                    getDistrict(map!![areaType - 1]?.id?:"", true)
                } else {
                    getArea(map!![areaType - 1]?.code)
                }
            }
        })



        // Only level 4 shows the create button, which leads to the screen for creating a
        // community.
        when (areaType) {
            0 -> {
//省隐藏创建小区
                requireView().findViewById<Button>(R.id.btnToCreate).visibility = View.GONE
            }
            1 -> {
//隐藏创建小区
                requireView().findViewById<Button>(R.id.btnToCreate).visibility = View.GONE
            }
            2 -> {
//隐藏创建小区
                requireView().findViewById<Button>(R.id.btnToCreate).visibility = View.GONE
            }
            3 -> {
//隐藏创建小区
                requireView().findViewById<Button>(R.id.btnToCreate).visibility = View.GONE
            }
            4 -> {
                requireView().findViewById<Button>(R.id.btnToCreate).visibility = View.VISIBLE
            }
        }



        requireView().findViewById<Button>(R.id.btnToCreate).setOnClickListener(this)
    }


    /**
     * Switches this fragment to another level and reloads its list, reading map from the host
     * first. The button visibility set in initData is left as it was. onActivityResult calls this
     * with 4.
     */
    fun update(position: Int) {
        areaType = position
        if (position >= 4) {
            //获取上个等级code
            map = (activity as AddressAreaActivity).addressMap
            getDistrict(map!![areaType - 1]?.id?:"", false)
        } else {
            //获取上个等级code
            map = (activity as AddressAreaActivity).addressMap
            getArea(map!![areaType - 1]?.code)
        }
    }


    /**
     * Page counter used only by getDistrict; it starts at 1.
     */
    private var pageNum = 1
    private fun getArea(code: String?) {
        LogUtils.e("====上级code===" + code)
        // The level is sent as a string ("0" to "4"). The parent code is sent empty at level 0.
        HttpRequest<ResultBean<List<AreaBean>>>().send(IHttpManager.request().getAreaList("" + areaType, if (areaType <= 0) "" else code ?: ""),
            object : MyObservableSubscriber<ResultBean<List<AreaBean>>>() {
                override fun onSuccess(t: ResultBean<List<AreaBean>>) {
                    // A reply that arrives after the view is gone is dropped; a new view loads
                    // again. The refresh indicator stops before isSuccess is checked, so it ends
                    // on any reply. When the result is not a success, the old list stays.
                    if (view == null) return
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                    if (t.isSuccess) {
                        // On every successful reply, getArea rebuilds the list instead of
                        // appending to it.
                        addressList.clear()
                        //查看当前页面是否已经有选择过行政区
                        if (perfectInfo != null) {
                            when (areaType) {
                                0 -> {
                                    // Level 0 always starts with a 不限 row of id "0", so server
                                    // rows sit one position later; the click handler treats
                                    // position 0 specially.
                                    var bean = AreaBean()
                                    bean.id = "0"
                                    bean.name = "不限"
                                    addressList.add(bean)
                                    t.data?.forEach {
                                        if (!TextUtils.isEmpty(perfectInfo?.provinceId)) {
                                            if (perfectInfo?.provinceId == it.id) {
                                                perfectInfo?.name = it.name
                                                map!![0] = it

                                            }
                                        }
                                        addressList.add(it)
                                    }

                                }
                                1 -> {
                                    t.data?.forEach {
                                        if (!TextUtils.isEmpty(perfectInfo?.cityId)) {
                                            if (perfectInfo?.cityId == it.id) {
                                                perfectInfo?.name = it.name
                                                map!![1] = it
                                            }
                                        }
                                        addressList.add(it)
                                    }

                                }
                                2 -> {
                                    t.data?.forEach {
                                        if (!TextUtils.isEmpty(perfectInfo?.areaId)) {
                                            if (perfectInfo?.areaId == it.id) {
                                                perfectInfo?.name = it.name
                                                map!![2] = it

                                            }

                                        }

                                        addressList.add(it)
                                    }

                                }
                                3 -> {
                                    t.data?.forEach {
                                        if (!TextUtils.isEmpty(perfectInfo?.streetId)) {
                                            if (perfectInfo?.streetId == it.id) {
                                                perfectInfo?.name = it.name
                                                map!![3] = it

                                            }

                                        }

                                        addressList.add(it)
                                    }

                                }
                                4 -> {
                                    t.data?.forEach {
                                        if (!TextUtils.isEmpty(perfectInfo?.districtId)) {
                                            if (perfectInfo?.districtId == it.id) {
                                                perfectInfo?.name = it.name
                                                map!![4] = it

                                            }

                                        }

                                        addressList.add(it)
                                    }

                                }
                            }
                            addressAdapter?.notifyDataSetChanged()

                        } else {
                            // Without edit info, the same 不限 row heads the level 0 list and server
                            // rows are appended as they come.
                            if (areaType == 0) {
                                var bean = AreaBean()
                                bean.id = "0"
                                bean.name = "不限"
                                addressList.add(bean)
                            }
                            t.data?.let {
                                addressList.addAll(it)
                                addressAdapter?.notifyDataSetChanged()
                            }
                        }

                    }


                }

                // A failure only stops the refresh indicator; the list keeps its current rows.
                override fun onFailed(msg: String?) {
                    if (view == null) return
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                }
            })
    }


    private fun getDistrict(sid: String, isLoad: Boolean) {
        LogUtils.e("====上级code===" + sid)
        // A refresh restarts at page 1. Load more advances pageNum before the request is sent,
        // and a failed load more moves it back.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        // The page size is fixed at 20, and the page number comes from the pageNum step above.
        HttpRequest<ResultBean<BaseResultBean<List<AreaBean>>>>().send(IHttpManager.request().getDistrictList(sid, pageNum.toString(), "20"),
            object : MyObservableSubscriber<ResultBean<BaseResultBean<List<AreaBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseResultBean<List<AreaBean>>>) {
                    if (view == null) return
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                    if (t.isSuccess) {
                        // A refresh replaces the list, and load more appends to it.
                        if (!isLoad) {
                            addressList.clear()
                        }
                        t.data?.let {
                            it.list?.let { areas ->
                                addressList.addAll(areas)
                                addressAdapter?.notifyDataSetChanged()
                            }
                        }

                        // Load more turns off once the loaded count equals the reported total.
                        // With a total of 45, replies bring the list to 20, 40, then 45 rows, and
                        // only the third reply disables it. If data is null, the comparison fails
                        // and load more is switched on.
                        if (t.data?.total == addressList.size) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)

                        }

                    } else if (isLoad && pageNum > 1) {
                        pageNum--
                    }


                }

                override fun onFailed(msg: String?) {
                    if (view == null) return
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                    if (isLoad && pageNum > 1) pageNum--
                }
            })
    }

    /**
     * Passed to CusDialog.showAlert by the row click handler; only type 1 acts. Keys deeper than
     * areaType are removed up to 4, so confirming at level 1 removes 2, 3 and 4. The row at
     * selectIndex then becomes this level's pick, and level 4 has no deeper keys to remove.
     */
    val callback = object : OnCallback<Int> {
        override fun callback(type: Int?) {
            if (type == 1) {
                when (areaType) {
                    0 -> {
                        //移除下边数据
                        map?.remove(1)
                        map?.remove(2)
                        map?.remove(3)
                        map?.remove(4)
                    }
                    1 -> {
                        //移除下边数据
                        map?.remove(2)
                        map?.remove(3)
                        map?.remove(4)
                    }
                    2 -> {
                        //移除下边数据
                        map?.remove(3)
                        map?.remove(4)
                    }
                    3 -> {
                        //移除下边数据
                        map?.remove(4)
                    }

                }
                //替换当前数据
                map!![areaType] = addressList[selectIndex]

                addressAdapter?.notifyDataSetChanged()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 1, the create screen opened from onClickView, leads to
        // a level 4 reload through update.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                1-> {
                    //创建小区成功 刷新小区列表
                    update(4)
                }
            }


        }
    }



}
