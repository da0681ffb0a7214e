/*
 * Handles WeChat Pay results: initView passes the launching intent to the shared BaseApp.api, and
 * onNewIntent does the same for later intents, so the SDK calls back onResp or onReq here. onResp
 * shows a short toast only for pay-type responses, then always finishes and logs the code and
 * error string. No IWXAPI is created in this class, so when BaseApp.api is null nothing is
 * dispatched.
 */
package com.obnoria.module.wxapi

import android.content.Intent
import android.util.Log

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.obnoria.module.BaseApp
import com.obnoria.module.R
import com.obnoria.module.activity.BaseActivity

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun layoutID(): Int {
        return R.layout.activity_wxpay_entry
    }

    override fun initData() {
    }

    override fun initView() {
        //微信支付
        val api = BaseApp.api
        api?.handleIntent(intent, this)

    }

    override fun onResp(resp: BaseResp?) {
        if (null != resp) {
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // Unknown codes reuse the ERR_COMM text.
                val messge = when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        //成功
                        "支付成功"
                    }
                    BaseResp.ErrCode.ERR_COMM -> {
                        "支付异常"
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        "取消支付"
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        "支付被拒绝"
                    }
                    BaseResp.ErrCode.ERR_UNSUPPORT -> {
                        "支付错误"
                    }
                    else -> {
                        "支付异常"
                    }
                }
                // The empty array fills the format-arguments vararg, so the message is shown as it
                // stands.
                ToastUtils.showShort(messge, *emptyArray<Any>())
            }
        }
        // Runs for null and non-pay responses too; the log below still executes because finish
        // only schedules the close.
        finish()
        Log.e("wx", "------>当前返回的错误码=${resp?.errCode},-${resp?.errStr}")
    }


    override fun onReq(req: BaseReq?) {
        Log.e("wx", "------>微信请求=${req?.openId},-${req?.checkArgs()}")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        BaseApp.api?.handleIntent(intent, this)
    }
}
