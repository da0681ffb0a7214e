/*
 * Shows wheel pickers built with OptionsPickerBuilder and reports the user's choice through an
 * OnCallback. Each method builds the picker with a selection listener, fills its columns with
 * setPicker, and then shows it.
 */
package com.obnoria.module.utils

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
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
        // The picker shows list as one column, and options1 is the chosen index.
        val pvOptions =
            OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    view: View?,
                ) {
                    //返回的分别是三个级别的选中位置
                    if (!list.isEmpty()) onCallback?.callback(list[options1])
                }
            }).build<String>()
        // Only the first column is filled, and the null second and third columns leave a
        // single-wheel picker.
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
        // Same picker as showSingle, but the callback gets the chosen index instead of the string,
        // for example 2 for the third entry.
        val pvOptions =
            OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                // With an empty list the callback is skipped, so nothing is reported when there
                // was nothing to choose.
                override fun onOptionsSelect(
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    view: View?,
                ) {
                    //返回的分别是三个级别的选中位置
                    if (!list.isEmpty()) onCallback?.callback(options1)
                }
            }).build<String>()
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
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    view: View?,
                ) {
                    val otherBean = OtherBean()
                }
            }).build<String>()
        // list2 needs one sub-list per list1 entry, because the second wheel shows list2[i] while
        // list1[i] is selected.
        pvOptions.setPicker(list1, list2, null)
        pvOptions.show()
    }
}
