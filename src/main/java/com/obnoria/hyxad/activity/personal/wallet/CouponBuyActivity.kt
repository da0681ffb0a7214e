/*
 * Runs a screen where the user buys search-coupon packages with the wallet balance. initData
 * starts three requests: the package list that fills the RecyclerView, a notice shown in a web
 * view, and the wallet info, which is also copied into MyApp.userBean. Tapping a row stores its
 * position in selectIndex, redraws the list and shows that price as the total. The pay button
 * checks for a selection and a set payment password before opening the password popup. A non-empty
 * password sends the purchase for the selected package; success broadcasts a wallet refresh and
 * closes the screen.
 */
package com.obnoria.hyxad.activity.personal.wallet

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.safety.PayPwdSettingActivity
import com.obnoria.hyxad.bean.CouponBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.popup.PopupPwd
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.CusWebview
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.WebViewUtils
import org.greenrobot.eventbus.EventBus

class CouponBuyActivity : BaseActivity(), IClickListener {
    /**
     * Backing list shared with the adapter; getCouponList appends to it, so the adapter only needs
     * a notify afterwards.
     */
    private var couponList: ArrayList<CouponBean> = ArrayList()
    private var couponAdapter: BaseRecyclerAdapter<CouponBean>? = null
    /**
     * Position of the chosen row, or -1 while nothing is chosen; onClickView refuses to pay while
     * it is negative.
     */
    private var selectIndex = -1
    /**
     * Created in initData, so it is null until then.
     */
    private var popupPwd: PopupPwd? = null

    override fun layoutID(): Int {
        return R.layout.activity_coupon_buy
    }

    override fun initView() {
        val titleView = findViewById<TitleView>(R.id.titleView)
        MyBarUtils.setTitleRL(this, true, titleView)
        val rvCoupon = findViewById<RecyclerView>(R.id.rvCoupon)
        rvCoupon.layoutManager = LinearLayoutManager(this)
        rvCoupon.isNestedScrollingEnabled = false
        // Each bind repaints the row for its selected or unselected state, because
        // notifyDataSetChanged rebinds every visible row after a tap.
        couponAdapter = BaseRecyclerAdapter(couponList, R.layout.view_coupon_list, object : BaseRecyclerAdapter.OnBindViewListener<CouponBean> {
            override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                val rlContent = holder.itemView.findViewById<RelativeLayout>(R.id.rlContent)
                val tvNum = holder.itemView.findViewById<TextView>(R.id.tvName)
                val tvUnit = holder.itemView.findViewById<TextView>(R.id.tvUnit)
                val tvPrice = holder.itemView.findViewById<TextView>(R.id.tvPrice)
                // The price is cut to a whole number before formatting, e.g. 9.9 becomes 9 and
                // shows as "9".
                tvPrice.text = String.format("%d", couponList[position].price?.toInt())
                tvNum.text = String.format("%s张搜索券", couponList[position].num)
                if (position == selectIndex) {
                    rlContent.setBackgroundResource(R.drawable.bg_arc_yellow_5)
                    tvNum.setTextColor(ContextCompat.getColor(this@CouponBuyActivity, R.color.white))
                    tvUnit.setTextColor(ContextCompat.getColor(this@CouponBuyActivity, R.color.white))
                    tvPrice.setTextColor(ContextCompat.getColor(this@CouponBuyActivity, R.color.white))
                } else {
                    rlContent.setBackgroundResource(R.drawable.bg_arc_trans_grey_5)
                    tvNum.setTextColor(ContextCompat.getColor(this@CouponBuyActivity, R.color.black_333))
                    tvUnit.setTextColor(ContextCompat.getColor(this@CouponBuyActivity, R.color.red))
                    tvPrice.setTextColor(ContextCompat.getColor(this@CouponBuyActivity, R.color.red))
                }
                // The tapped position is captured when the row is bound; notifyDataSetChanged then
                // moves the highlight to it.
                rlContent.setOnClickListener {
                    selectIndex = position
                    couponAdapter?.notifyDataSetChanged()

                    val tvTotalPrice = findViewById<TextView>(R.id.tvTotalPrice)
                    // Reuses the row's already formatted price, so a price of 9.9 shows as "¥ 9".
                    tvTotalPrice.text = String.format("¥ %s", tvPrice.text.toString())
                }
            }
        }
        )
        rvCoupon.adapter = couponAdapter
    }

    override fun initData() {
        // Popup spans the full screen width and 70% of its height, e.g. a 2000 px screen gives
        // 1400 px.
        popupPwd = PopupPwd(this, ScreenUtils.getScreenWidth(), (ScreenUtils.getScreenHeight().toDouble() * 0.7).toInt())
        popupPwd?.setOnCallback(object : OnCallback<String> {
            override fun callback(t: String?) {
                // Empty or null input is ignored and leaves the popup open.
                if (!TextUtils.isEmpty(t)) {
                    popupPwd?.dismiss()

                    // selectIndex is non-negative here because the popup is only shown after
                    // onClickView's selection check; a null package id is sent as an empty string.
                    couponBuy(couponList[selectIndex].id ?: "", t ?: "")
                }
            }
        })

        // The three requests are started one after another with no ordering between their replies.
        getCouponList()
        getSysCode("coupon_buy_notice", "tooltip_text")
        getWalletInfo()

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<Button>(R.id.btnPay).setOnClickListener(this)
    }

    /**
     * Loads the notice for the given key and type and renders its value into the web view, using
     * an empty string when the value is null.
     */
    private fun getSysCode(key: String?, type: String?) {
        HttpRequest<Any>().send(IHttpManager.request().getSysCode(key, type), object : MyObservableSubscriber<ResultBean<SysBean?>>() {
            override fun onSuccess(model: ResultBean<SysBean?>) {
                if (model.isSuccess) {
                    val sysBean = model.data
                    if (sysBean != null) {
                        val codeValue = sysBean.codeValue
                        var contentString = ""
                        if (codeValue != null) {
                            contentString = codeValue
                        }
                        val webView = findViewById<CusWebview>(R.id.webView)
                        WebViewUtils.webViewLoad(contentString, webView, "#FFB346")
                    }
                } else {
                    ToastUtils.showShort(model.msg)
                }
            }

            override fun onFailed(message: String?) {
                ToastUtils.showShort(message)
            }
        })
    }

    //获取优惠券购买套餐
    private fun getCouponList() {
        // Unlike the notice and wallet calls, this subscriber is given the activity.
        HttpRequest<Any>().send(IHttpManager.request().getCouponList(), object : MyObservableSubscriber<ResultBean<MutableList<CouponBean?>?>>(this) {
            override fun onSuccess(model: ResultBean<MutableList<CouponBean?>?>) {
                if (model.isSuccess) {
                    if (model.data != null) {
                        // Rows are appended, not replaced, so calling this twice would list the
                        // packages twice.
                        couponList.addAll(model.data as Collection<CouponBean>)
                        couponAdapter?.notifyDataSetChanged()
                    }
                } else {
                    ToastUtils.showShort(model.msg)
                }
            }

            override fun onFailed(message: String?) {
                ToastUtils.showShort(message)
            }
        })
    }

    /**
     * Refreshes the balance and ticket count in MyApp.userBean so other code reading that shared
     * object sees the new values.
     */
    private fun getWalletInfo() {
        HttpRequest<Any>().send(IHttpManager.request().getWalletInfo(), object : MyObservableSubscriber<ResultBean<UserBean?>>() {
            override fun onSuccess(t: ResultBean<UserBean?>) {
                if (t.isSuccess) {
                    val walletInfoBean = t.data
                    if (walletInfoBean != null) {
                        MyApp.userBean?.balance = walletInfoBean.balance
                        MyApp.userBean?.ticketNum = walletInfoBean.ticketNum

                        // A balance of 12.5 gives "我的余额：¥ 12.50".
                        val content = String.format("我的余额：¥ %.2f", walletInfoBean.balance)
                        val tvBalance = findViewById<TextView>(R.id.tvBalance)
                        // Start index 5 is the "¥" sign, so the currency sign and amount are
                        // colored red and the label before them is not.
                        AppUtils.setPartColor(this@CouponBuyActivity, tvBalance, R.color.red, content, 5, content.length)
                    }
                }
            }

            // Failures are ignored here; the balance line just stays unfilled.
            override fun onFailed(message: String?) {
            }
        })
    }

    /**
     * Sends the package id and the entered password; the reply decides between success, an alert
     * for code 430, or a toast with the server message.
     */
    private fun couponBuy(couponId: String?, pwd: String?) {
        HttpRequest<Any>().send(IHttpManager.request().couponBuy(couponId, pwd),
            object : MyObservableSubscriber<ResultBean<String?>>(this) {
                override fun onSuccess(t: ResultBean<String?>) {
                    if (t.isSuccess) {
                        // Other screens listening for UPDATE_MY_WALLET can reload the wallet
                        // before this screen closes.
                        EventBus.getDefault().post(MessageBean(CMD.UPDATE_MY_WALLET))
                        ToastUtils.showShort("购买成功")
                        finish()
                    } else {
                        // Code 430 shows an alert; only the dialog result 1 opens
                        // RechargeActivity, and this screen stays open underneath.
                        if (t.code == 430) {
                            CusDialog.showAlert(this@CouponBuyActivity, R.drawable.img_tc4,
                                "余额不足，请先充值！", 1, object : OnCallback<Int> {
                                    override fun callback(t: Int?) {
                                        if (t == 1) {
                                            startActivity(Intent(this@CouponBuyActivity, RechargeActivity::class.java))
                                        }
                                    }
                                })
                        } else
                            ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(message: String?) {
                    ToastUtils.showShort(message)
                }
            })
    }

    /**
     * Handles both the title bar's back button and the pay button, which initData registered with
     * this listener.
     */
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.btnPay -> {
                // Blocks payment until a row has been tapped.
                if (selectIndex < 0) {
                    ToastUtils.showShort("请选择购买数量")
                    return
                }
                // Only an explicit false stops here; if userBean or the flag is null, the flow
                // goes on to the password popup.
                if (MyApp.userBean?.isPerfectPayPassword == false) {
                    CusDialog.showAlert(this, R.drawable.img_tc2,
                        "请先设置支付密码，马上设置？", 1, object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                if (t == 1) {
                                    startActivity(Intent(this@CouponBuyActivity, PayPwdSettingActivity::class.java))
                                }
                            }
                        })
                    return
                }
                // Guards against opening the popup again while it is already showing.
                if (popupPwd?.isShowing == false) {
                    popupPwd?.showPopupWindow()
                    popupPwd?.updateView()
                }
            }

        }
    }
}
