/*
 * Lets the user add more red-packet shares to an existing message and pay for them with a
 * password. initView reads the InformationBean from the intent, shows it as a single-row list and
 * seeds the date picker. initData fills the price, coupon and end-time fields, attaches watchers
 * that recompute coupon and price totals, and asks the server for the commission percentage.
 * initData reads the information field, so it relies on initView having set it first. The pay
 * button validates input and opens PopupPwd, whose callback calls publish with the endTime and num
 * saved at that click; onResume refreshes the wallet figures, including after a recharge or coupon
 * purchase screen returns.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.wallet.CouponBuyActivity
import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.popup.PopupPwd
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseNotEmptyRecyclerAdapter
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.DateUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.picker.PickerUtils
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

/**
 * 追加红包
 */
class AppendRedPacketActivity : BaseActivity(), IClickListener {

    /**
     * The message whose packets are extended. It is null when the "data" extra is missing; prices
     * then fall back to 0.0 and publish sends an empty id.
     */
    private var information: InformationBean? = null

    /**
     * Binds msgList into rvContent using the home message row layout.
     */
    private var msgAdapter: BaseNotEmptyRecyclerAdapter<InformationBean>? = null
    /**
     * Holds at most one item, the information passed in, so every position in the binder refers to
     * that message.
     */
    private val msgList = ArrayList<InformationBean>()

    /**
     * Created in initData and force-unwrapped on a pay click, so a pay click relies on initData
     * having run.
     */
    private var popupPwd: PopupPwd? = null
    /**
     * Per-user coupons times share count; when either field is empty it keeps its last value.
     */
    private var totalCoupon: Int = 0
    /**
     * Only shown in tvTotalPrice; publish sends the share count, not this amount.
     */
    private var totalPrice = BigDecimal(0)
    /**
     * Captured on the pay click and read later by the password callback, so the request uses the
     * values from the moment of that click.
     */
    private var endTime = ""
    private var num = ""

    /**
     * Initial selection for the date picker, built from expireTime. Picking a date does not update
     * it, so the picker always reopens at the original expiry.
     */
    var endCalendar: Calendar? = null

    /**
     * Commission percentage, 1 until getSysCode replaces it; it becomes 0 when the server value is
     * null.
     */
    private var commissionScale = 1

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.rlEndTime -> {
                // The picked date is written to tvEndTime as year-month-day text, which the pay
                // branch later reads back.
                PickerUtils.getInstance(this).showTimePickerView(
                    endCalendar,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            findViewById<TextView>(R.id.tvEndTime).text = DateUtils.toYMD(date?.time)
                        }
                    })
            }
            // The checks run in order: end time, then presence of a count, then a positive count,
            // with each failure showing a short toast and stopping.
            R.id.btnPay -> {
                endTime =
                    findViewById<TextView>(R.id.tvEndTime).text.toString()
                        .trim()
                if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.showShort("请选择截止时间")
                    return
                }

                num = findViewById<EditText>(R.id.editNum).text.toString()
                    .trim()
                if (TextUtils.isEmpty(num)) {
                    ToastUtils.showShort("请输入追加红包数量")
                    return
                }
                // Zero passes the empty check but stops here.
                if (num.toInt() <= 0) {
                    ToastUtils.showShort("红包数量大于1")
                    return
                }
                // The isShowing check stops a second tap from showing the popup again; updateView
                // runs after it is shown.
                if (!popupPwd!!.isShowing) {
                    popupPwd?.showPopupWindow()
                    popupPwd?.updateView()
                }
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(
            this, true, findViewById(
                R.id.titleView
            )
        )
        // The message arrives as a Serializable extra under the key "data".
        information = intent.extras?.getSerializable("data") as InformationBean?

        findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(this)
        // With a message present, it becomes the only list item and its expireTime, parsed to
        // milliseconds, seeds endCalendar.
        information?.apply {
            msgList.add(this)
            val date = Date()
            date.time = DateUtils.toTime(expireTime)
            endCalendar = Calendar.getInstance()
            endCalendar?.time = date
        }
        msgAdapter =
            BaseNotEmptyRecyclerAdapter(
                msgList,
                R.layout.view_home_msg_list,
                object : BaseNotEmptyRecyclerAdapter.OnBindViewListener<InformationBean> {
                    override fun onItemViewBinding(
                        viewHolder: BaseNotEmptyRecyclerAdapter<InformationBean>.ViewHolder,
                        position: Int
                    ) {
                        val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                        val flVideo = viewHolder.itemView.findViewById<FrameLayout>(R.id.flVideo)
                        val rvImg = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvImg)
                        val tvExtra = viewHolder.itemView.findViewById<TextView>(R.id.tvExtra)
                        val tvGoldCoin = viewHolder.itemView.findViewById<TextView>(R.id.tvGoldCoin)
                        val tvRedPacket = viewHolder.itemView.findViewById<TextView>(R.id.tvRedPacket)
                        val imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)
                        val imgHead = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgHead)
                        val tvNickname = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                        val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                        val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                        val imgPlay = viewHolder.itemView.findViewById<ImageView>(R.id.imgPlay)
                        // Each field is read from msgList by position, which is always the single
                        // message here.
                        tvNickname.text = msgList[position].nickname
                        tvTime.text = msgList[position].createTime
                        ImageLoader.showImage(
                            this@AppendRedPacketActivity,
                            msgList[position].headImg,
                            R.drawable.icon_sctx,
                            imgHead
                        )
                        tvTitle.text = msgList[position].title
                        // Remaining over total shares, for example 3 and 10 give "3/10".
                        tvRedPacket.text = String.format(
                            "%s/%s",
                            msgList[position].packetRestNum,
                            msgList[position].packetTotalNum
                        )
                        // Packet money to two decimals, for example 1.5 shows "1.50".
                        tvGoldCoin.text = String.format("%.2f", msgList[position].packetMoney)
                        // fileType 1 shows imgCover with the play icon. Any other type splits file
                        // into URLs: more than one fills a 3-column grid, and one or none shows a
                        // single cover without the play icon.
                        if (msgList[position].fileType != 1) {
                            val list: List<String>? =
                                ImageUrlSplit.splitToList(msgList[position].file)
                            if (list != null && list.size > 1) {
                                flVideo.visibility = View.GONE
                                rvImg.visibility = View.VISIBLE
                                imgPlay.visibility = View.GONE
                                rvImg.isNestedScrollingEnabled = false
                                rvImg.layoutManager =
                                    GridLayoutManager(this@AppendRedPacketActivity, 3)
                                rvImg.adapter =
                                    ImageListAdapter(this@AppendRedPacketActivity, list)
                                rvImg.isFocusable = false
                            } else {
                                // firstOrNull yields null for a null or empty list, so the
                                // placeholder drawable is used then.
                                ImageLoader.showImage(
                                    this@AppendRedPacketActivity,
                                    list?.firstOrNull(),
                                    R.drawable.bg_img_def,
                                    imgCover
                                )
                                flVideo.visibility = View.VISIBLE
                                imgPlay.visibility = View.GONE
                                rvImg.visibility = View.GONE
                            }
                        } else {
                            flVideo.visibility = View.VISIBLE
                            imgPlay.visibility = View.VISIBLE
                            rvImg.visibility = View.GONE
                            ImageLoader.showImage(
                                this@AppendRedPacketActivity,
                                msgList[position].imgCover,
                                R.drawable.bg_img_def,
                                imgCover
                            )
                        }
                        linContent.setOnClickListener {
                        }
                    }
                })
        findViewById<RecyclerView>(R.id.rvContent).adapter = msgAdapter
    }

    override fun initData() {

        // Falls back to 0.0, shown as "¥ 0.00", when there is no message.
        findViewById<TextView>(R.id.tvPrice).text = String.format("¥ %.2f", information?.packetMoney ?: 0.0)
        // This setText runs before the watcher is added below, so prefilling does not trigger the
        // totals.
        findViewById<EditText>(R.id.editCouponNum).setText(
            String.format(
                "%d",
                information?.ticketUnitNum ?: 0
            )
        )

        // The popup is full screen width and 70% of screen height; a 2000 px screen gives 1400.
        popupPwd = PopupPwd(
            this,
            ScreenUtils.getScreenWidth(),
            ( (ScreenUtils.getScreenHeight() * 0.7).toInt())
        )
        // An empty password does nothing. Otherwise the popup closes and the year-month-day end
        // time gets " 00:00:00" appended before publish is called.
        popupPwd?.setOnCallback(object : OnCallback<String> {
            override fun callback(t: String?) {
                if (!TextUtils.isEmpty(t)) {
                    popupPwd?.dismiss()
                    val packetId = information?.id ?: ""
                    publish(packetId, String.format("%s 00:00:00", endTime), num, t ?: "")
                }
            }
        })
        var userBean = MyApp.userBean
        // setPartColor colours from index 6 to the end, which is the number after the
        // six-character prefix.
        val couponNum = String.format("剩余搜索券：%d", userBean?.ticketNum)
        AppUtils.setPartColor(
            this,
            findViewById<TextView>(R.id.tvCouponNum),
            R.color.red,
            couponNum,
            6,
            couponNum.length
        )

        // Here the coloured span starts at index 3, after the three-character prefix, covering the
        // amount.
        val msg = String.format("余额：¥ %.2f", MyApp.userBean?.balance ?: 0.0)
        AppUtils.setPartColor(
            this,
            findViewById<TextView>(R.id.tvBalance),
            R.color.red,
            msg,
            3,
            msg.length
        )
        // Prefilling from expireTime lets pay work without opening the picker.
        findViewById<TextView>(R.id.tvEndTime).text =
            AppUtils.splitTime(information?.expireTime)

        // Price of one share plus its rounded commission, using the default scale 1 because
        // getSysCode has not answered yet. For example price 2.00 gives 2.00 × 0.01 = 0.02, so
        // 2.02.
        totalPrice = (BigDecimal((information?.packetMoney ?: 0.0).toString()).add(
            BigDecimal(
                (information?.packetMoney
                    ?: 0.0).toString()
            )
                .multiply(BigDecimal.valueOf(commissionScale.toLong()).divide(BigDecimal(100))).setScale(2, BigDecimal.ROUND_UP)
        ).setScale(2, BigDecimal.ROUND_UP))

        // The rate is percent ÷ 100; dividing by 100 always terminates, so divide without a
        // MathContext cannot throw. The product is left unrounded and %.2f rounds half-up: 1.55 ×
        // 0.01 = 0.0155 shows "¥0.02".
        findViewById<TextView>(R.id.tvCommission).text = String.format("¥%.2f", BigDecimal(
            (information?.packetMoney
                ?: 0.0).toString()
        ).multiply(
            BigDecimal.valueOf(commissionScale.toLong()).divide(
                BigDecimal(100)
            ).setScale(2, BigDecimal.ROUND_UP)
        ))


        // Recomputes the coupon total when the per-user coupon count changes.
        findViewById<EditText>(R.id.editCouponNum).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val couponUnit = s.toString() //每个用户搜索券
                // Empty input returns early, so tvTotalCoupon keeps its previous figure.
                if (TextUtils.isEmpty(couponUnit)) {
                    return
                }
                val num = findViewById<EditText>(R.id.editNum).text.toString().trim()
                // Deleting from the Editable runs this watcher again with the shortened text, which
                // does the counting, so this call stops here.
                if (couponUnit.startsWith(".") && s != null) {
                    s.delete(0, 1)
                    return
                }
                if (!TextUtils.isEmpty(couponUnit)
                    && !TextUtils.isEmpty(num)
                ) {
                    // For example 5 coupons per user and 4 shares give 20.
                    totalCoupon = couponUnit.toInt() * num.toInt()
                }
                findViewById<TextView>(R.id.tvTotalCoupon).text = totalCoupon.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Recomputes coupon total, commission and total price when the share count changes.
        findViewById<EditText>(R.id.editNum).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                var num = s.toString().trim()
                /** 累加手续费 **/
                val price = information?.packetMoney ?: 0.0
                // Deleting the leading zero reruns this watcher with the shorter text; this call
                // then goes on with its own earlier string. Typing "05" makes the nested run
                // compute with 5, and this run parses "05" to the same 5.
                if (num.startsWith("0") && s != null) {
                    s.delete(0, 1)
                }
                // Empty input returns early, leaving the previous totals shown.
                if (TextUtils.isEmpty(num)) {
                    return
                }
                val couponUnit =
                    findViewById<EditText>(R.id.editCouponNum).text.toString()
                        .trim()

                if (!TextUtils.isEmpty(num)
                    && !TextUtils.isEmpty(couponUnit)
                ) {
                    totalCoupon = num.toInt() * couponUnit.toInt()
                }

                // Each packet costs its money plus a commission of commissionScale percent,
                // rounded to two places, and the sum is multiplied by the count.
                // BigDecimal.ROUND_UP rounds away from zero. Example: price 1.55 and
                // scale 3 give 1.55 × 0.03 = 0.0465, rounded up to 0.05, so 1.60 per packet; with
                // num 4 the total is 6.40.
                totalPrice = BigDecimal(price.toString()).add(
                    BigDecimal(price.toString())
                        .multiply(BigDecimal.valueOf(commissionScale.toLong()).divide(BigDecimal(100))).setScale(2, BigDecimal.ROUND_UP)
                ).multiply(BigDecimal(num.toInt())).setScale(2, BigDecimal.ROUND_UP)

                // This commission is per share and is not multiplied by the count.
                findViewById<TextView>(R.id.tvCommission).text = String.format("¥%.2f", BigDecimal(price.toString()).multiply(
                    BigDecimal.valueOf(commissionScale.toLong()).divide(
                        BigDecimal(100)
                    ).setScale(2, BigDecimal.ROUND_UP)
                ))
                findViewById<TextView>(R.id.tvTotalPrice).text = String.format("%.2f", totalPrice)
                findViewById<TextView>(R.id.tvTotalCoupon).text = totalCoupon.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The reply arrives asynchronously, so totals computed before it use the default
        // commission of 1.
        getSysCode("share_ratio", "system")


        // Back, end-time row and pay all go through onClickView.
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlEndTime).setOnClickListener(this)
        findViewById<Button>(R.id.btnPay).setOnClickListener(this)
    }

    override fun layoutID(): Int {
        return R.layout.activity_append_red_packet
    }

    /**
     * Fetches balance and coupon stock, stores them in the shared MyApp.userBean and redraws both
     * labels. Non-success replies and failures are ignored without a message.
     */
    private fun getWalletInfo() {
        val result =
            HttpRequest<ResultBean<UserBean?>>()

        result.send(
            IHttpManager.request().getWalletInfo(),
            object :
                MyObservableSubscriber<ResultBean<UserBean?>>() {
                override fun onSuccess(
                    t: ResultBean<UserBean?>
                ) {
                    if (t.isSuccess) {
                        val userBean = t.data
                        if (userBean != null) {
                            // When MyApp.userBean is null these writes are skipped, but the labels
                            // below still update from the reply.
                            MyApp.userBean?.balance = userBean.balance
                            MyApp.userBean?.ticketNum = userBean.ticketNum

                            val msg = String.format("余额：¥ %.2f", userBean.balance)
                            AppUtils.setPartColor(
                                this@AppendRedPacketActivity,
                                findViewById<TextView>(R.id.tvBalance),
                                R.color.red,
                                msg,
                                3,
                                msg.length
                            )

                            val couponNum = String.format("剩余搜索券：%d", userBean.ticketNum)
                            AppUtils.setPartColor(
                                this@AppendRedPacketActivity,
                                findViewById<TextView>(R.id.tvCouponNum),
                                R.color.red,
                                couponNum,
                                6,
                                couponNum.length
                            )
                        }
                    }
                }

                override fun onFailed(t: String?) {}
            })
    }

    override fun onResume() {
        super.onResume()
        // Calling this on every resume refreshes the labels after returning from the recharge or
        // coupon purchase screens.
        getWalletInfo()
    }

    /**
     * 追加
     * id：红包id
     * time：截止时间
     * num：份数
     * pwd：支付密码
     */
    private fun publish(id: String, time: String, num: String, pwd: String) {

        // Sends the red-packet id, end time, share count and password; the reply decides between
        // finishing, a recharge or coupon prompt, or a toast.
        val result =
            HttpRequest<ResultBean<String>>()

        result.send(
            IHttpManager.request().appendRedPacket(id, time, num, pwd),
            object :
                MyObservableSubscriber<ResultBean<String>>(
                    this@AppendRedPacketActivity
                ) {
                override fun onSuccess(
                    t: ResultBean<String>
                ) {
                    // RESULT_OK tells the calling screen the append succeeded before this screen
                    // closes.
                    if (t.isSuccess) {
                        ToastUtils.showShort(t.msg)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else if (t.code == 430) {
                        // Code 430 shows an alert; choosing option 1 opens RechargeActivity, and
                        // this screen stays open.
                        CusDialog.showAlert(
                            this@AppendRedPacketActivity,
                            R.drawable.img_tc4,
                            "余额不足，请先充值！",
                            1,
                            object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t == 1) {
                                        startActivity(
                                            Intent(
                                                this@AppendRedPacketActivity,
                                                RechargeActivity::class.java
                                            )
                                        )
                                    }
                                }
                            })
                    } else if (t.code == 431) {
                        // Code 431 shows the same kind of alert, with option 1 leading to
                        // CouponBuyActivity.
                        CusDialog.showAlert(
                            this@AppendRedPacketActivity,
                            R.drawable.img_tc4,
                            "搜索券不足，请先购买！",
                            1,
                            object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t == 1) {
                                        startActivity(
                                            Intent(
                                                this@AppendRedPacketActivity,
                                                CouponBuyActivity::class.java
                                            )
                                        )
                                    }
                                }
                            })
                    } else {
                        // Any other code just shows the server message.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Shows the failure text as a short toast.
                    ToastUtils.showShort(t)
                }
            })
    }


    /**
     * Loads the commission percentage, parsed as an Int (for example "3" gives 3), and updates
     * only the commission label. totalPrice is refreshed the next time the share count changes.
     */
    private fun getSysCode(param: String, typeCode: String) {
        HttpRequest<ResultBean<SysBean?>>().send(
            IHttpManager.request().getSysCode(param, typeCode),
            object :
                MyObservableSubscriber<ResultBean<SysBean?>>() {
                override fun onSuccess(
                    t: ResultBean<SysBean?>
                ) {
                    if (t.isSuccess) {
                        val sysBean = t.data
                        sysBean?.apply {
                            // A null codeValue sets the scale to 0, so commission shows "¥0.00".
                            commissionScale = this.codeValue?.toInt() ?: 0
                            val price = information?.packetMoney ?: 0.0
                            findViewById<TextView>(R.id.tvCommission).text = String.format("¥%.2f", BigDecimal(
                                price.toString()
                            ).multiply(
                                BigDecimal.valueOf(commissionScale.toLong()).divide(
                                    BigDecimal(100)
                                ).setScale(2, BigDecimal.ROUND_UP)
                            ))
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
}
