/*
 * Collects a new community name and sends it, with the four parent region ids passed in the
 * launching intent, as a create request to the server. initView reads the comma-separated ids from
 * the "id" extra into parentIds, and initData wires the back and create buttons to onClickView. A
 * click on create checks the name and ids before createDistrict sends the request. On a successful
 * result the activity reports RESULT_OK and closes.
 */
package com.obnoria.hyxad.activity.publish

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils

class CreateVillageActivity : BaseActivity(),
    IClickListener {
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }

            R.id.btnCreate -> {
                val text = findViewById<EditText>(R.id.editVillage)
                    .text.toString()
                // The name is trimmed first, so a name of only spaces counts as empty and is
                // rejected.
                val name = text.trim()
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort("请输入小区名称")
                    return
                }

                if (TextUtils.isEmpty(parentIds)) {
                    ToastUtils.showShort("上级id不能为空")
                    return
                }

                // Parent ids: province, city, area, street
                val ids = parentIds.split(",")
                // For example "1,2,3" splits into 3 parts and is rejected, while "1,2,3,4,5"
                // passes and the fifth part is ignored.
                if (ids.size < 4){
                    ToastUtils.showShort("上级id不能为空")
                    return
                }

                createDistrict(ids[0],ids[1],ids[2],ids[3],name)
            }
        }
    }

    /**
     * Stays empty when the launching intent carries no "id" extra, which the create click rejects.
     */
    private var parentIds = ""

    override fun initView() {
        MyBarUtils.setTitle(
            this, true, findViewById<TitleView>(R.id.titleView)
        )

        val bundle = intent.extras
        parentIds = bundle?.getString("id") ?: ""
    }

    override fun initData() {
        findViewById<TitleView>(R.id.titleView).btnBack
            .setOnClickListener(this)
        findViewById<Button>(R.id.btnCreate)
            .setOnClickListener(this)
    }

    private fun createDistrict(pid: String, cid: String, aid: String,
                               sid: String, name: String) {
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().createDistrict(pid, cid, aid, sid, name),
            object : MyObservableSubscriber<ResultBean<String>>(this@CreateVillageActivity) {
                override fun onSuccess(model: ResultBean<String>) {
                    // A result that is not a success shows nothing and leaves the screen open.
                    if (model.isSuccess){
                        ToastUtils.showShort("创建成功")
                        // RESULT_OK tells the launching screen that a community was created.
                        setResult(RESULT_OK)
                        finish()
                    }
                }

                override fun onFailed(t: String?) {
                }
            })
    }

    override fun layoutID(): Int {
        return R.layout.activity_create_village
    }
}
