package com.obnoria.module.utils

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.obnoria.module.BaseApp
import com.obnoria.module.bean.PayBean
import com.obnoria.module.callback.OnCallback
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * Hands a server-signed order to the payment apps. Their answer says only whether the user paid;
 * the server credits the order from the payment service's own notification.
 */
object PayUtils {

    /**
     * Alipay answers with a result text ("resultStatus={9000}" when paid, 6001 when cancelled),
     * delivered on the main thread.
     */
    fun toAliPay(activity: Activity, orderInfo: String, callback: OnCallback<String>) {
        Thread {
            val result = PayTask(activity).pay(orderInfo, true)
            activity.runOnUiThread { callback.callback(result) }
        }.start()
    }

    /**
     * WeChat Pay answers through WXPayEntryActivity.
     */
    fun wechatPay(bean: PayBean) {
        val req = PayReq()
        req.appId = bean.appid
        req.partnerId = bean.partnerid
        req.prepayId = bean.prepayid
        req.packageValue = bean.packageValue
        req.nonceStr = bean.noncestr
        req.timeStamp = bean.timestamp
        req.sign = bean.sign
        BaseApp.api?.sendReq(req)
    }
}
