/*
 * Presents a bottom sheet listing payment options and returns the chosen index on confirm. payList
 * and payTypeList are parallel, so index i gives both the label and the icon for row i.
 * selectIndex alone decides which row is checked, and the adapter reads it on every bind. Tapping
 * a row updates selectIndex and rebinds all rows; the confirm button hands that index to
 * onCallback and dismisses, while cancel dismisses without calling it.
 */
package com.obnoria.hyxad.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obnoria.hyxad.R
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.utils.ImageLoader

import razerdp.basepopup.BasePopupWindow

class PopupPay : BasePopupWindow {

    internal var payAdapter: BaseRecyclerAdapter<String>? = null
    /**
     * Starts at 0, so the first option is checked before any tap and is returned if the user
     * confirms at once.
     */
    internal var selectIndex = 0
    internal val payList = arrayListOf("支付宝", "微信")
    internal val payTypeList = arrayListOf(R.drawable.icon_alipay, R.drawable.icon_wechat)
    var onCallback: OnCallback<Int>? = null
        private set

    fun setOnCallback(listener: OnCallback<Int>?) {
        onCallback = listener
    }

    constructor(context: Activity) : super(context) {

        isBackPressEnable = true
        // Half-transparent black dims the content behind the sheet.
        setBackgroundColor(Color.parseColor("#80000000"))
        popupGravity = Gravity.BOTTOM
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackgroundColor(Color.parseColor("#80000000"))
        popupGravity = Gravity.BOTTOM
        isBackPressEnable = true
        init()
    }

    private fun init() {
        val rvPay = findViewById<RecyclerView>(R.id.rvPay)
        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        val tvSure = findViewById<TextView>(R.id.tvSure)

        rvPay.layoutManager = LinearLayoutManager(context)

        // payList and payTypeList must stay the same length, since position indexes both.
        payAdapter = BaseRecyclerAdapter(payList, R.layout.view_pay_list, object : BaseRecyclerAdapter.OnBindViewListener<String> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                val imgLogo = viewHolder.itemView.findViewById<ImageView>(R.id.imgLogo)
                val cbSelect = viewHolder.itemView.findViewById<CheckBox>(R.id.cbSelect)

                tvName.text = payList[position]
                cbSelect.isChecked = selectIndex == position

                ImageLoader.showImage(context, payTypeList[position], imgLogo)

                linContent.setOnClickListener {
                    // A full refresh rather than two item updates: every row rebinds, so the old
                    // row unchecks and the tapped one checks; for example, tapping row 1 turns
                    // selectIndex 0 into 1.
                    selectIndex = position
                    payAdapter?.notifyDataSetChanged()
                }
            }
        })
        rvPay.adapter = payAdapter
        rvPay.isFocusable = false

        tvCancel.setOnClickListener {
            dismiss()
        }

        tvSure.setOnClickListener {
            // Sends 0 or 1, matching the two entries in payList.
            onCallback?.callback(selectIndex)
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation {
        // Vertical slide from offset 1 to 0 over 500 ms, reversed on dismiss.
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_pay)
    }
}
