/*
 * Supplies this app's fixed name and platform key strings to the shared Keys base, which BaseApp
 * reads at startup to configure WeChat, QQ and Umeng.
 */
package com.obnoria.hyxad.utils

import com.obnoria.module.utils.Keys

object KeyUtils : Keys() {

    override fun appName(): String {
        return "hyx"
    }

    override fun comName(): String {
        return "ccys"
    }

    override fun QQ_KEY(): String {
        return "YOUR_QQ_APP_KEY"
    }

    override fun QQ_ID(): String {
        return "YOUR_QQ_APP_ID"
    }

    override fun UMENG_KEY(): String {
        return "YOUR_UMENG_APP_KEY"
    }

    override fun WECHAT_SEC(): String {
        return "YOUR_WECHAT_APP_SECRET"
    }

    override fun WECHAT_ID(): String {
        return "YOUR_WECHAT_APP_ID"
    }

    /**
     * A constant on the object itself rather than a Keys override, so callers read it directly as
     * KeyUtils.AES_SECRET.
     */
    const val AES_SECRET = "YOUR_AES_SECRET"

}
