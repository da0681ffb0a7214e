/*
 * Shows the user's wallet and routes each tapped entry to its own screen (recharge, withdrawal,
 * bill, balance use, coupon purchase, VIP). Clicks from the registered views all arrive at one
 * handler, which dispatches on the view id. Each time the screen resumes, it fetches the wallet
 * again. It then copies the returned balance into the shared MyApp.userBean and shows it along
 * with the coupon count.
 */
package com.obnoria.hyxad.activity.personal.wallet

import android.content.Intent
import android.view.View
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.OpenVipActivity
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_my_wallet.*

class MyWalletActivity : BaseActivity(), IClickListener {
    // Only views registered in initData reach here; any other id matches no branch and is ignored.
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
             R.id.tvToRecharge -> startActivity(Intent(this@MyWalletActivity, RechargeActivity::class.java))
            R.id.tvWithdrawal -> startActivity(Intent(this@MyWalletActivity, WithdrawalActivity::class.java))
            R.id.tvBill -> startActivity(Intent(this@MyWalletActivity, BillActivity::class.java))
            R.id.tvRecord -> startActivity(Intent(this@MyWalletActivity, UseBalanceActivity::class.java))
            R.id.tvToBuy -> startActivity(Intent(this@MyWalletActivity, CouponBuyActivity::class.java))
            R.id.imgVip -> startActivity(Intent(this@MyWalletActivity, OpenVipActivity::class.java))
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_my_wallet
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
    }

    override fun initData() {
        tvToRecharge.setOnClickListener(this)
        tvWithdrawal.setOnClickListener(this)
        tvBill.setOnClickListener(this)
        tvRecord.setOnClickListener(this)
        tvToBuy.setOnClickListener(this)
        imgVip.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    // Runs on first display and again on every return from a child screen, so the balance is
    // fetched again after a recharge or withdrawal.
    override fun onResume() {
        super.onResume()
        getWalletInfo()
    }

    private fun getWalletInfo() {
        HttpRequest<ResultBean<UserBean>>().send(IHttpManager.request().getWalletInfo(),
            object : MyObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    // An unsuccessful result, a null data payload or a network failure (whose
                    // handler is empty) leaves the previously shown values untouched.
                    if (t.isSuccess) {
                        val bean = t.data
                        bean?.let {
                            // The shared user object is updated only when MyApp.userBean is
                            // non-null; the on-screen text is set either way.
                            MyApp.userBean?.balance = bean.balance
                            // Two decimal places: a balance of 12.5 is shown as "12.50".
                            tvBalance.text = String.format("%.2f", bean.balance)
                            tvCouponNum.text = String.format("%s", bean.ticketNum)
                        }
                    }
                }
                override fun onFailed(e: String?) {
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
