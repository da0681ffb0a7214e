/*
 * Lets the user enter a cash-withdrawal amount and a payout type, then hands both to
 * WithdrawalNextActivity. Three server settings fetched through getSysCode feed the checks: a
 * VIP-only flag, a minimum amount and the rules text. The VIP flag is fetched again on every
 * onResume. The calls run independently and may finish in any order, and until each one answers
 * its field keeps its default. The Next tap checks in order for VIP status, identity verification,
 * an empty amount, the balance and the minimum, and the first check that fails stops the flow. The
 * running activity is exposed through the companion's instance between initView and onDestroy.
 */
package com.obnoria.hyxad.activity.personal.wallet

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.OpenVipActivity
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_withdrawal.*

/**
 * @Name：hyxad
 * @Describe：提现
 */
class WithdrawalActivity : BaseActivity(), IClickListener {

    // This is the payout type sent to the next screen: 1 for rbBank, 0 for rbZfb. The 0 start
    // matches rbZfb before any choice is made.
    private var type = 0

    // This minimum holds 0.01 until the cash_withdrawal_low setting arrives.
    private var lowPrice = 0.01

    // This flag is "1" when only VIP users may withdraw. It holds "0" until the system setting
    // arrives.
    private var openVipWithdrawal = "0"

    override fun layoutID(): Int {
        return R.layout.activity_withdrawal
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.btnNext -> {

                // When userBean is null the comparison gives null, not false, so this gate lets
                // the flow continue.
                if ("1" == openVipWithdrawal && MyApp.userBean?.isVip == false) {
                    CusDialog.showAlert(this, R.drawable.img_tc2, "仅会员才可提现\n是否开通会员?", 2,
                        object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                when (t) {
                                    1 -> startActivity(Intent(this@WithdrawalActivity, OpenVipActivity::class.java))
                                }
                            }
                        })
                    return
                }

                // This gate opens MyAuthenticationActivity with status 0 when the user accepts the
                // dialog, and it stops the flow either way.
                if (MyApp.userBean?.isPerfectCert == false) {
                    CusDialog.showUserAuth(this, "请先认证身份\n 才可提现", object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                            when (t) {
                                1 -> startActivity(
                                    Intent(
                                        this@WithdrawalActivity,
                                        MyAuthenticationActivity::class.java
                                    ).putExtra(
                                        "status",
                                        0
                                    )
                                )
                            }
                        }
                    })
                    return
                }

                val price = editPrice.text.toString().trim()

                if (TextUtils.isEmpty(price)) {
                    ToastUtils.showShort("请填写提现金额")
                    return
                }

                // A missing userBean counts as a balance of 0.00. For example, with a balance of
                // 50, an entry of "60" is rejected.
                if (price.toDouble() > MyApp.userBean?.balance ?: 0.00) {
                    ToastUtils.showShort("余额不足")
                    return
                }

                // With the default minimum, an entry of "0" gives 0 < 0.01 and is rejected.
                if (price.toDouble() < lowPrice) {
                    ToastUtils.showShort("提现金额不能小于${lowPrice}元")
                    return
                }

                // The amount is passed as the trimmed text, not as a number.
                startActivity(
                    Intent(this, WithdrawalNextActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("price", price)
                )
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        AppUtils.setDecimalFilter(editPrice, 2)

        // This publishes the running activity and is cleared again in onDestroy.
        instance = this
    }

    override fun initData() {

        // A balance of 12.5 renders as "余额¥ 12.50，", and the clickable span is appended after it.
        tvBalance.text = String.format("余额¥ %.2f，", MyApp.userBean?.balance ?: 0.00)


        val sp = SpannableString("全部提现")

        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                // A transparent highlight keeps the tapped link from staying shaded.
                tvBalance.highlightColor =
                    ContextCompat.getColor(this@WithdrawalActivity, R.color.transparent);

                // This fills the amount field with the full balance to two decimals and puts the
                // cursor at the end.
                editPrice.setText(String.format("%.2f", MyApp.userBean?.balance))
                editPrice.setSelection(editPrice.length())

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false//去下划线
                ds.color = ContextCompat.getColor(this@WithdrawalActivity, R.color.red)//颜色
            }
        }


        sp.setSpan(clickSpan, 0, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvBalance.append(sp)

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvBalance.movementMethod = LinkMovementMethod.getInstance()


        //最低提现金额
        getSysCode("cash_withdrawal_low", "withdraw_deposit")

        //规则说明
        getSysCode("cash_withdrawal_low_describe", "withdraw_deposit")



        // This keeps type in step with the radio group, and any other checked id leaves type
        // unchanged.
        rbType.setOnCheckedChangeListener { _, checkedId ->

            when (checkedId) {
                R.id.rbBank -> type = 1
                R.id.rbZfb -> type = 0
            }
        }

        AppUtils.setDecimalFilter(editPrice, 2)
        AppUtils.setFilterMaxNum(editPrice, 10)

        titleView.btnBack.setOnClickListener(this)
        btnNext.setOnClickListener(this)
    }

    // Re-fetching here picks up a change to the VIP-only setting, for example after returning from
    // OpenVipActivity.
    override fun onResume() {
        super.onResume()

        //是否仅会员可提现
        getSysCode("is_open_only_vip_can_withdrawal", "system")

    }

    /**
     * is_open_only_vip_can_withdrawal
     */
    private fun getSysCode(key: String, type: String) {

        HttpRequest().send(IHttpManager.request().getSysCode(key, type),
            object : MyObservableSubscriber<ResultBean<SysBean>>() {
                override fun onSuccess(t: ResultBean<SysBean>) {
                    if (t.isSuccess) {
                        val data = t.data
                        if (data != null) {
                            // Each response is routed by the key it was asked for, so the order in
                            // which answers arrive does not matter.
                            when (key) {
                                "is_open_only_vip_can_withdrawal" -> {
                                    openVipWithdrawal = data.codeValue ?: "0"
                                }
                                "cash_withdrawal_low_describe" -> {
                                    tvContent.text = data.codeValue
                                }
                                else -> {
                                    // Every other key, in practice cash_withdrawal_low, is read as
                                    // the minimum amount. A null codeValue sets it to 0.00.
                                    lowPrice = data.codeValue?.toDouble() ?: 0.00
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    companion object {
        /**
         * This is non-null only while an activity that has run initView has not yet been
         * destroyed.
         */
        var instance: WithdrawalActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

}
