/*
 * Shows a VIP purchase screen with an intro page, a buy button that opens a payment popup, and a
 * back button. The intro page is a server config value loaded into a web view. The popup's
 * callback picks Alipay or WeChat; each asks the server for order data and passes it to PayUtils.
 * User info is fetched again on every resume, so the cached user is refreshed and the buy button
 * hides once the server reports VIP.
 */
package com.obnoria.hyxad.activity

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.popup.PopupPay
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.PayBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.CusWebview
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.PayUtils
import com.obnoria.module.utils.WebViewUtils

/**
 * 开通VIP
 */
class OpenVipActivity : BaseActivity(), IClickListener {

    /**
     * Stays null until initView creates it, and taps on tvVip do nothing while it is null.
     */
    private var popupPay: PopupPay? = null

    override fun layoutID(): Int {
        return R.layout.activity_open_vip
    }

    override fun initView() {
        val titleView=findViewById<TitleView>(R.id.titleView)
        MyBarUtils.setTitleRL(this,true,titleView)
        popupPay=PopupPay(this)
        // A value other than 0 or 1, including null, matches no branch and starts no payment.
        popupPay?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                // 0: Alipay, 1: WeChat
                when (t) {
                    0 -> {
                        rechargeAliPay()
                    }
                    1 -> {
                        rechargeWechat()
                    }
                }
            }
        })
    }

    override fun initData() {
        // Hides the buy button from the cached user before any network call; getUserInfo hides it
        // again if the server reports VIP.
        if (MyApp.getUserBean()?.isVip()==true){
            findViewById<TextView>(R.id.tvVip).visibility = View.GONE
        }
        // The server value for this key and type is expected to be a URL for the web view.
        getSysCode("vip_intro","tooltip_text")


        // The back button and the buy button share this activity as their click listener, and
        // onClickView tells them apart by view id.
        val btnBack = findViewById<TitleView>(R.id.titleView).btnBack
        btnBack.setOnClickListener(this)
        findViewById<TextView>(R.id.tvVip).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, such as coming back from a payment app, so a finished
        // purchase can hide the button without reopening the screen.
        getUserInfo()
    }

    private fun getUserInfo(){
        HttpRequest<ResultBean<UserBean>>().send(
            IHttpManager.request().userInfo(),
            object : MyObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    // Only a successful result with data replaces the cached user. Failures are
                    // dropped without a message, so the button keeps its current state. Nothing
                    // here makes the button visible again.
                    if (t.isSuccess()) {
                        t.data?.let {
                            MyApp.setUserBean(it)
                            if (it.isVip()){
                                findViewById<TextView>(R.id.tvVip).visibility = View.GONE
                            }
                        }
                    }
                }

                override fun onFailed(t: String) {
                }

            })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvVip -> {
                popupPay?.let {
                    // The isShowing check stops a second tap from reopening a popup that is
                    // already on screen.
                    if (!it.isShowing) {
                        it.showPopupWindow()
                    }
                }
            }
        }
    }

    private fun getSysCode(key: String, type: String) {
        HttpRequest<ResultBean<SysBean>>().send(
            IHttpManager.request().getSysCode(key, type),
            object : MyObservableSubscriber<ResultBean<SysBean>>(this) {
                override fun onSuccess(t: ResultBean<SysBean>) {
                    if (t.isSuccess()) {
                        t.data?.let {
                            var url = it.codeValue
                            // A missing codeValue becomes an empty string, so webViewLoad always
                            // gets a non-null value.
                            if (url == null) {
                                url = ""
                            }
                            val webView = findViewById<CusWebview>(R.id.webView)
                            WebViewUtils.webViewLoad(url, webView)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }

            })
    }

    /**
     * 微信支付
     */
    private fun rechargeWechat() {
        // Sends "wechat" and expects a PayBean in return. A success with null data shows nothing
        // and starts no payment.
        HttpRequest<ResultBean<PayBean>>().send(
            IHttpManager.request().rechargeWechatVip("wechat"),
            object : MyObservableSubscriber<ResultBean<PayBean>>(this) {
                override fun onSuccess(t: ResultBean<PayBean>) {
                    if (t.isSuccess()) {
                        t.data?.let {
                            PayUtils.wechatPay(it)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }


                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }

            })
    }

    /**
     * 阿里支付
     */
    private fun rechargeAliPay() {
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().rechargeAliPayVip("alipay"),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess()) {
                        // Null order data is passed on as an empty string instead of stopping the
                        // payment.
                        PayUtils.toAliPay(this@OpenVipActivity,t.data ?: "",object :OnCallback<String>{
                            override fun callback(t: String?) {
                                LogUtils.e("支付宝返回=="+t)
                                // With a result containing "9000", the success toast shows. With
                                // one containing "6001", nothing shows. Any other non-empty text
                                // shows the failure toast, and an empty or null result shows
                                // nothing. The VIP state itself is only updated through
                                // getUserInfo on the next resume.
                                if (!TextUtils.isEmpty(t)){
                                    if (t!!.contains("9000")){
                                        ToastUtils.showShort("充值成功")
                                    }else if (!t.contains("6001")){
                                        ToastUtils.showShort("支付失败")
                                    }
                                }
                            }

                        })
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }


                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }

            })
    }

}
