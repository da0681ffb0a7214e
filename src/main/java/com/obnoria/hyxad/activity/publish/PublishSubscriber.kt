/*
 * Handles the publish response. On success it shows a toast, finishes any open MyPublishActivity,
 * opens a new one with index 1 and closes the editor. On failure, code 430 offers a recharge and
 * 431 offers a coupon purchase. Any other failure, and any request error, shows the message as a
 * toast.
 */
package com.obnoria.hyxad.activity.publish

import android.app.Activity
import android.content.Intent

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.MyPublishActivity
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.http.MyObservableSubscriber

class PublishSubscriber(private val activity: ExactPublishActivity, context: Activity) :
    MyObservableSubscriber<ResultBean<String>>(context) {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            ToastUtils.showShort("发布成功")
            // The open instance is finished before the new one starts, so the newly opened list is
            // the copy left showing.
            MyPublishActivity.instance?.finish()
            activity.startActivity(Intent(activity, MyPublishActivity::class.java).putExtra("index",1))
            activity.finish()
        } else {
            //430余额不足；431搜索券不足
            if (t.code == 430){
                // The alert's callback opens the matching purchase screen only on confirm.
                CusDialog.showAlert(activity,R.drawable.img_tc4,"余额不足，请先充值！",1,RechargeCallback(activity))
            }else if(t.code == 431){
                CusDialog.showAlert(activity,R.drawable.img_tc4,"搜索券不足，请先购买！",1,CouponBuyCallback(activity))
            }else{
                ToastUtils.showShort(t.msg)
            }

        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
