/*
 * Dialog callback that opens the pay-password settings screen only when it gets 1. Any other value
 * does nothing.
 */
package com.obnoria.hyxad.activity.publish

import android.content.Intent

import com.obnoria.hyxad.activity.personal.safety.PayPwdSettingActivity
import com.obnoria.module.callback.OnCallback

class PayPwdSettingCallback(private val activity: ExactPublishActivity) : OnCallback<Int> {
    override fun callback(t: Int?) {
        if (t == 1) {
            activity.startActivity(Intent(activity, PayPwdSettingActivity::class.java))
        }
    }
}
