package com.obnoria.module.utils

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.callback.OnCallback

object SelectUtils {
    /**
     *
     * 单项选择
     */
    fun showSingle(
        context: Context, list: List<String>,
        onCallback: OnCallback<String>?,
    ) {
        // build returns the view untyped, so this cast is unchecked. The picker shows list as one
        // column, and i is the chosen index.
        val pvOptions =
            OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    i: Int,
                    i1: Int,
                    i2: Int,
                    view: View?,
                ) {
                    //返回的分别是三个级别的选中位置
                    if (!list.isEmpty()) onCallback?.callback(list[i])
                }
            }).build<Any>() as OptionsPickerView<String>
        pvOptions.setPicker(list, null, null)
        pvOptions.show()
    }

    /**
     *
     * 单项选择
     */
    fun showSingle2(
        context: Context, list: List<String>,
        onCallback: OnCallback<Int>?,
    ) {
        // Same picker as showSingle, but the callback receives the chosen index instead of the
        // string.
        val pvOptions =
            OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    i: Int,
                    i1: Int,
                    i2: Int,
                    view: View?,
                ) {
                    //返回的分别是三个级别的选中位置
                    if (!list.isEmpty()) onCallback?.callback(i)
                }
            }).build<Any>() as OptionsPickerView<String>
        pvOptions.setPicker(list, null, null)
        pvOptions.show()
    }

    /**
     *
     * 多项选择 二级联动
     */
    fun showMulti(
        context: Context,
        list1: List<String>,
        list2: List<List<String>>,
        onCallback: OnCallback<OtherBean>?,
    ) {
        val pvOptions =
            OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    i: Int,
                    i1: Int,
                    i2: Int,
                    view: View?,
                ) {
                    val otherBean = OtherBean()
                }
            }).build<Any>() as OptionsPickerView<String>
        // A null third level leaves the picker with two columns.
        pvOptions.setPicker(list1, list2, null)
        pvOptions.show()
    }
}
