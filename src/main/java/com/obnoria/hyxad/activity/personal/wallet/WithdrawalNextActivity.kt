/*
 * Collects payout details for a withdrawal of an amount passed in by the previous screen and
 * submits them to the cash-withdraw endpoint. initView reads the "type" and "price" extras and
 * relabels the form for bank cards when type is not 0. initData wires the back and submit buttons.
 * On submit, onClickView validates the fields for the chosen mode, fills the shared paramMap with
 * them and the price, and calls cashWithdraw. On a successful result, cashWithdraw closes
 * WithdrawalActivity's instance and then this screen.
 */
package com.obnoria.hyxad.activity.personal.wallet

import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_withdrawal_next.*

/**
 * @Description: 提现
 */
class WithdrawalNextActivity : BaseActivity(),IClickListener {
    override fun layoutID(): Int = R.layout.activity_withdrawal_next

    // 0 selects the Alipay form; any other value from the extras selects the bank-card form with
    // the extra bank-name row shown.
    private var type = 0
    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack-> finish()
            R.id.tvSubmit->{
                var account = editAccount.text.toString().trim()                //提现账号
                var account2=editAccount2.text.toString().trim()
                var accountName= editName.text.toString().trim()                //收款人名
                var bankName=editBankName.text.toString().trim()                 //开户行名称
                // Checks run in order and stop at the first failure with a toast. The request is
                // sent only once every field for the mode is filled and the two trimmed account
                // entries are equal.
                if(type==0){
                    if(TextUtils.isEmpty(account)){
                        ToastUtils.showShort("请输入提现账号")
                        return
                    }
                    if(TextUtils.isEmpty(account2)){
                        ToastUtils.showShort("请输入确认账号")
                        return
                    }
                    if(account!=account2){
                        ToastUtils.showShort("两次输入账号不一致")
                        return
                    }
                    if(TextUtils.isEmpty(accountName)){
                        ToastUtils.showShort("请输入收款人名")
                        return
                    }
                    paramMap["cardOrAccount"] = account
                    paramMap["payee"] = accountName
                    paramMap["way"] = "alipay"
                }else{
                    if(TextUtils.isEmpty(bankName)){
                        ToastUtils.showShort("请输入开户行名称")
                        return
                    }
                    if(TextUtils.isEmpty(account)){
                        ToastUtils.showShort("请输入提现卡号")
                        return
                    }
                    if(TextUtils.isEmpty(account2)){
                        ToastUtils.showShort("请输入确认卡号")
                        return
                    }
                    if(account!=account2){
                        ToastUtils.showShort("两次输入卡号不一致")
                        return
                    }
                    if(TextUtils.isEmpty(accountName)){
                        ToastUtils.showShort("请输入收款人名")
                        return
                    }
                    paramMap["bankOfDeposit"] = bankName
                    paramMap["cardOrAccount"] = account
                    paramMap["payee"] = accountName
                    paramMap["way"] = "bank"
                }
                // The price goes out as the Double's string form, so a "price" extra of "50" is
                // sent as "50.0".
                paramMap["price"] =price.toString()
                cashWithdraw()
            }
        }
    }

    // Request parameters shared between onClickView and cashWithdraw; each submit overwrites the
    // keys for its mode and never removes entries.
    private val paramMap = HashMap<String, String>()
    private var price=0.0

    override fun initView() {
        MyBarUtils.setTitleRL(this,false,titleView)
        // A missing extras bundle or missing "type" key falls back to 0, the Alipay form.
        type= intent.extras?.getInt("type") ?:0
        price= (intent.extras?.getString("price") ?:""). toDouble()
        LogUtils.e("===price===${price}")
        if(type==0){
            tvPayType.text="支付宝"
        }else{
            tvPayType.text="银行卡"
            linBankName.visibility= View.VISIBLE
            tvAccount.text="提现卡号"
            tvAccount2.text="确认卡号"
        }
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    //提现
    private fun cashWithdraw() {
        val httpRequest = HttpRequest<ResultBean<String>>()
        httpRequest.send(IHttpManager.request().cashWithdraw(paramMap), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                // The server message is shown whatever the outcome; only a success result closes
                // the screens.
                ToastUtils.showShort(t.msg)
                if(t.isSuccess){
                    // instance is nullable, so when that screen is not held only this activity
                    // finishes.
                    WithdrawalActivity.instance?.finish()
                    finish()
                }
            }

            // The failure text from the subscriber is shown unchanged.
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }
}
