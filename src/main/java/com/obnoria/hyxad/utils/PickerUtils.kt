package com.obnoria.hyxad.utils

import android.app.Activity
import android.graphics.Color
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.obnoria.hyxad.bean.CategoryBean
import com.obnoria.hyxad.bean.JobBean
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.callback.OnCallback

/**
 * 滚轮选择器：信息类别、行业/职业
 */
object PickerUtils {

    /**
     * One wheel of category names. The chosen CategoryBean is handed to callback; an empty list
     * hands back nothing.
     */
    fun showTypePicker(activity: Activity, list: ArrayList<CategoryBean>, callback: OnCallback<in CategoryBean>) {
        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, _, _, _ ->
            list.getOrNull(options1)?.let { callback.callback(it) }
        }).setTitleText("信息类别").setDividerColor(Color.GRAY)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(18)
            .build()
        pvOptions.setPicker(list.map { it.name ?: "" }, null, null)
        pvOptions.show()
    }

    /**
     * Two linked wheels: industries (jobs) and the jobs of the chosen industry (subJobs, at the same
     * index). The result carries option1/option1Id for the industry and option2/option2Id for the
     * job; an industry without jobs gives empty option2 and a null option2Id. A first level named
     * "不限" comes back with its name like any other entry.
     */
    fun showJobPicker(
        activity: Activity,
        jobs: ArrayList<JobBean>,
        subJobs: ArrayList<List<JobBean>>,
        callback: OnCallback<OtherBean>
    ) {
        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, _, _ ->
            val job = jobs.getOrNull(options1) ?: return@OnOptionsSelectListener
            val subJob = subJobs.getOrNull(options1)?.getOrNull(options2)
            val bean = OtherBean()
            bean.option1 = job.name ?: ""
            bean.option1Id = job.id
            bean.option2 = subJob?.name ?: ""
            bean.option2Id = subJob?.id
            callback.callback(bean)
        }).setTitleText("行业/职业").setDividerColor(Color.GRAY)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(18)
            .build()
        pvOptions.setPicker(jobs.map { it.name ?: "" }, subJobs.map { sub -> sub.map { it.name ?: "" } }, null)
        pvOptions.show()
    }
}
