// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), written for this project with
// only the members the app calls. Payment is a billing service that can't be reached here: every
// order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order; answers in Alipay's result format. Here: status 4000, not paid.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={支付服务不可用};result={}";
    }
}
