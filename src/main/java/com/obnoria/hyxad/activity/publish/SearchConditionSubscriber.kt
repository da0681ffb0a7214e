/*
 * Puts the search-condition response into the publish form. With isMatching set, it shows the
 * matched people count, stores it in publishParam and fills the coupon count. Otherwise it fills
 * only the coupon count. Any failure shows its message as a toast.
 */
package com.obnoria.hyxad.activity.publish

import android.app.Activity
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.http.MyObservableSubscriber

class SearchConditionSubscriber(
    private val activity: ExactPublishActivity,
    private val isMatching: Boolean,
    context: Activity
) : MyObservableSubscriber<ResultBean<ConditionBean>>(context) {
    override fun onSuccess(t: ResultBean<ConditionBean>) {
        if (t.isSuccess) {
            if (isMatching) {
                activity.findViewById<TextView>(R.id.tvPeopleNum).text = t.data?.peopleNum
                // Missing data leaves both the label and the stored matchingNum null.
                activity.publishParam.matchingNum = t.data?.peopleNum
                // A missing ticketNum empties the coupon field.
                activity.findViewById<EditText>(R.id.editCouponNum).setText(t.data?.ticketNum ?: "")
            } else {
                activity.findViewById<EditText>(R.id.editCouponNum).setText(t.data?.ticketNum ?: "")
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
