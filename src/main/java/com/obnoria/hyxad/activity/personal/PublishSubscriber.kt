/*
 * Handles the server reply to publishing a problem from ExactPublishProblemActivity. On success it
 * shows a toast, marks the activity's result as RESULT_OK and closes it. Code 430 brings up a
 * low-balance alert that can open RechargeActivity. Code 431 brings up a coupon-shortage alert
 * that can open CouponBuyActivity. Any other failure code shows the server's msg, and a request
 * failure shows the given text.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.wallet.CouponBuyActivity
import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.MyObservableSubscriber

class PublishSubscriber(private val owner: ExactPublishProblemActivity, activity: Activity?) : MyObservableSubscriber<ResultBean<String>>(activity = activity) {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            ToastUtils.showShort("发布成功")
            // The result is set before finish so the screen that started this activity receives
            // RESULT_OK.
            owner.setResult(Activity.RESULT_OK)
            owner.finish()
        } else {
            if (t.code == 430) {
                CusDialog.showAlert(owner, R.drawable.img_tc4, "余额不足，请先充值！", 1, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        // Only choice 1 in the alert opens the recharge screen; any other value
                        // just leaves the dialog.
                        if (t == 1) {
                            owner.startActivity(Intent(owner, RechargeActivity::class.java))
                        }
                    }
                })
            } else {
                if (t.code == 431) {
                    CusDialog.showAlert(owner, R.drawable.img_tc4, "搜索券不足，请先购买！", 1, object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                            // As with 430, only choice 1 leads to the coupon purchase screen.
                            if (t == 1) {
                                owner.startActivity(Intent(owner, CouponBuyActivity::class.java))
                            }
                        }
                    })
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }
        }
    }

    /**
     * Request-level failures only toast the text, and the activity stays open.
     */
    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
