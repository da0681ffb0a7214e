/*
 * Handles the reply to a condition lookup for ExactPublishProblemActivity. A successful reply
 * fills editCouponNum with the returned ticketNum, but only when isMatching is false. In matching
 * mode a successful reply changes nothing. Failure codes and request failures show their message
 * as a toast.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.http.MyObservableSubscriber

/**
 * 获取匹配条件的监控观察者
 */
class SearchConditionSubscriber(private val owner: ExactPublishProblemActivity, private val isMatching: Boolean, activity: Activity?) : MyObservableSubscriber<ResultBean<ConditionBean>>(activity = activity) {
    override fun onSuccess(t: ResultBean<ConditionBean>) {
        if (t.isSuccess) {
            if (!isMatching) {
                // Null data or a null ticketNum writes an empty string, which clears the field.
                owner.findViewById<EditText>(R.id.editCouponNum).setText(t.data?.ticketNum ?: "")
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
