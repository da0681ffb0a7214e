/*
 * Lets the user enter an amount and pay it in through a recharge request that hands the server's
 * order string to the Alipay flow in PayUtils. A one-row list shows the payment options, with a
 * checkbox that follows selectIndex. The pay button first validates the amount, then requests the
 * order and interprets the result string that the payment callback returns. A static instance
 * field points at the live activity between initView and onDestroy.
 */
package com.obnoria.hyxad.activity.personal.wallet

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.BaseApp
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.PayBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.PayUtils
import kotlinx.android.synthetic.main.activity_recharge.*

class RechargeActivity : BaseActivity(), IClickListener {
    private var payAdapter: BaseRecyclerAdapter<String>? = null
    // Position in payList of the checked option; starts at 0, so the first row is checked before
    // any tap.
    private var selectIndex = 0
    // payList and payTypeList are read at the same position when binding, so they must keep the
    // same length and order.
    private val payList = arrayListOf("支付宝")
    private val payTypeList = arrayListOf(R.drawable.icon_alipay)

    companion object{
        // Set in initView and cleared in onDestroy, so it is null whenever no recharge screen
        // exists.
        public var instance:RechargeActivity? = null
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.btnPay -> {
                LogUtils.e("===是否安装微信==" + BaseApp.api?.isWXAppInstalled)
                // Empty input and amounts below 1 each stop with a toast; for example, "0.5" is
                // rejected and "1" is sent on. The selected list row is not read here: the payment
                // always goes through rechargeAliPay.
                val price = editPrice.text.toString().trim()
                if (TextUtils.isEmpty(price)) {
                    ToastUtils.showShort("请输入充值金额")
                    return
                }
                if (price.toDouble() < 1) {
                    ToastUtils.showShort("金额不能小于1")
                    return
                }
                rechargeAliPay(price)
            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_recharge
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvPay.layoutManager = LinearLayoutManager(this)

        instance = this@RechargeActivity

        payAdapter = BaseRecyclerAdapter(payList, R.layout.view_pay_list,
            object : BaseRecyclerAdapter.OnBindViewListener<String> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val content = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                    val tvPayWay = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                    val imgLogo = viewHolder.itemView.findViewById<ImageView>(R.id.imgLogo)
                    val checkBox = viewHolder.itemView.findViewById<CheckBox>(R.id.cbSelect)
                    tvPayWay.text = payList[position]
                    // A tap sets selectIndex to that row and rebinds every row, so only one
                    // checkbox ends up checked. With two rows, tapping row 1 checks row 1 and
                    // unchecks row 0.
                    checkBox.isChecked = (selectIndex == position)
                    ImageLoader.showImage(this@RechargeActivity, payTypeList[position], imgLogo)

                    content.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            selectIndex = position
                            payAdapter?.notifyDataSetChanged()
                        }
                    })
                }
            })

        rvPay.adapter = payAdapter
        rvPay.isFocusable = false
    }

    override fun initData() {
        AppUtils.setDecimalFilter(editPrice, 2)
        AppUtils.setFilterMaxNum(editPrice, 10)

        editPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Longer than 8 characters removes only the character at index 8: "123456789" becomes
            // "12345678". The delete fires this watcher again, which stops once the length is 8.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()?.trim() ?: ""
                if (!TextUtils.isEmpty(text) && text.length > 8) {
                    s?.delete(8, 9)
                }
            }
        })
        titleView.btnBack.setOnClickListener(this)
        btnPay.setOnClickListener(this)
    }

    // Asks the server for a WeChat order and passes the returned PayBean to PayUtils.wechatPay; a
    // null payload does nothing, and a server message is toasted on failure.
    private fun rechargeWechat(price: String) {
        HttpRequest<ResultBean<PayBean>>().send(IHttpManager.request().rechargeWechat(price, "wechat"),
            object : MyObservableSubscriber<ResultBean<PayBean>>(this) {
                override fun onSuccess(t: ResultBean<PayBean>) {
                    if (t.isSuccess) {
                        val bean = t.data
                        bean?.let {
                            PayUtils.wechatPay(bean)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(e: String?) {
                    ToastUtils.showShort(e)
                }
            })
    }

    // Sends the amount with the "alipay" type. A successful response's data is taken as the order
    // string for PayUtils.toAliPay, and the payment result arrives later through the callback.
    private fun rechargeAliPay(price: String) {
        HttpRequest<ResultBean<String>>().send(IHttpManager.request().rechargeAliPay(price, "alipay"),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        // A null payload is passed on as an empty order string.
                        PayUtils.toAliPay(this@RechargeActivity, t.data?:"", object : OnCallback<String> {
                                override fun callback(result: String?) {
                                    LogUtils.e("支付宝返回==" + result)
                                    // A null or empty result does nothing. A result containing
                                    // "9000" shows success and closes the screen. One containing
                                    // "6001" shows no message, and any other result shows a
                                    // failure toast.
                                    result?.takeIf { it.isNotEmpty() }?.let {
                                        if(it.contains("9000")){
                                            ToastUtils.showShort("充值成功")
                                            finish()
                                        }else if(!it.contains("6001")){
                                            ToastUtils.showShort("支付失败")
                                        }
                                    }
                                }
                            })
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(e: String?) {
                    ToastUtils.showShort(e)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference so it does not keep the destroyed activity.
        instance = null
    }
}
