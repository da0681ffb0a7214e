package com.obnoria.hyxad.activity.publish

import android.content.Intent

import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.module.callback.OnCallback

class RechargeCallback(private val activity: ExactPublishActivity) : OnCallback<Int> {
    override fun callback(t: Int?) {
        // Only a result of 1 from the alert opens the recharge screen.
        if (t == 1) {
            activity.startActivity(Intent(activity, RechargeActivity::class.java))
        }
    }
}
