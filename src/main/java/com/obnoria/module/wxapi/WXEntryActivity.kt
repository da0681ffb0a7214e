/*
 * Receives WeChat SDK callbacks in an activity: onCreate builds an IWXAPI for the app id from
 * BaseApp's keys and hands it the launching intent, which the SDK routes back to onResp or onReq
 * on this object. onNewIntent repeats the dispatch for intents that reach an existing instance,
 * and onResp closes the activity once the response is logged.
 */
package com.obnoria.module.wxapi

import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.obnoria.module.BaseApp
import com.obnoria.module.R

class WXEntryActivity : WXCallbackActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_wxentry)
        api = WXAPIFactory.createWXAPI(this, BaseApp.instance.keys?.WECHAT_ID())
        api?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        LogUtils.e("====type ==${resp?.type},${resp?.errCode}")
        val result = when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK,
            BaseResp.ErrCode.ERR_USER_CANCEL,
            BaseResp.ErrCode.ERR_AUTH_DENIED,
            BaseResp.ErrCode.ERR_UNSUPPORT -> {
            }
            else -> resp?.errStr
        }

        // Closes on every response, whatever its error code, so the activity does not stay open
        // after the SDK calls back.
        finish()
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }
}
