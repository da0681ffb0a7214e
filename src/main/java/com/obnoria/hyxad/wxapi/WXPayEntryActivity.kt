/*
 * Receives WeChat SDK callbacks: the intent that starts or re-enters this activity goes to the
 * shared IWXAPI, which calls back onResp or onReq on this handler. A pay response shows a toast
 * chosen by error code and closes the recharge screen on success, then the activity finishes
 * itself.
 */
package com.obnoria.hyxad.wxapi

import android.content.Intent
import android.util.Log
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.module.BaseApp
import com.obnoria.module.activity.BaseActivity

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            ToastUtils.showShort(
                    when (resp.errCode) {
                        BaseResp.ErrCode.ERR_OK -> "支付成功"
                        BaseResp.ErrCode.ERR_USER_CANCEL -> "取消支付"
                        BaseResp.ErrCode.ERR_AUTH_DENIED -> "支付被拒绝"
                        BaseResp.ErrCode.ERR_UNSUPPORT -> "支付错误"
                        else -> "支付异常"
                    }
            )
        }
        // Checked apart from the type test, so any response with ERR_OK closes RechargeActivity,
        // not only pay responses.
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            RechargeActivity.instance?.finish()
        }
        // Finishes in every case, including a null response.
        finish()
    }

    override fun onReq(req: BaseReq?) {
        Log.e("wx", "------>微信请求=" + req?.openId + ",-" + req?.checkArgs())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return this one.
        setIntent(intent)
        BaseApp.api?.handleIntent(intent, this)
    }

    override fun layoutID(): Int {
        return R.layout.activity_wxpay_entry
    }

    override fun initView() {
        BaseApp.api?.handleIntent(intent, this)
    }

    override fun initData() {
    }

}
