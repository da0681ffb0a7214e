/*
 * Shows five security settings as a list, with each row built from matching icon and title arrays,
 * and routes a tap by row position to the matching screen. Three flags on MyApp.userBean drive row
 * state: security questions, mail and payment password. An unset flag shows a red dot on its row,
 * while a set flag leads to a confirmation dialog or a change screen instead of the setup screen.
 * The adapter wraps the same list that initData fills, and onResume refreshes it, so flags changed
 * by screens opened from here show when the user comes back.
 */
package com.obnoria.hyxad.activity.personal.safety

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_safety_center.*

/**
 * 安全中心界面
 */
class SafetyCenterActivity : BaseActivity(), IClickListener {

    // Built over the list field itself, so rows added to list later appear once
    // notifyDataSetChanged runs.
    private var listAdapter: BaseRecyclerAdapter<OtherBean>? = null
    var list = ArrayList<OtherBean>()
    // Must keep the same order and at least the same length as names: initData indexes this by
    // names.indices, and both binding and click routing go by position, so index 4 is the payment
    // password row.
    private val imgs = arrayListOf(R.drawable.icon_ghsj, R.drawable.icon_xgmm,
        R.drawable.icon_szmb, R.drawable.icon_bdyx, R.drawable.icon_zfmm)
    private val names = arrayListOf("更换手机", "修改密码", "设置密保", "绑定邮箱", "支付密码")
    private var isFirst = true

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, false, titleView)

        rvList.layoutManager = LinearLayoutManager(this)
        //设置适配器
        listAdapter = BaseRecyclerAdapter(list, R.layout.view_safety_center_list,
            object : BaseRecyclerAdapter.OnBindViewListener<OtherBean> {
                override fun onItemViewBinding(holder: RecyclerView.ViewHolder, position: Int) {
                    val linContent = holder.itemView.findViewById<LinearLayout>(R.id.linContent)
                    val imgLogo = holder.itemView.findViewById<ImageView>(R.id.imgLogo)
                    val tvName = holder.itemView.findViewById<TextView>(R.id.tvName)
                    val vRed = holder.itemView.findViewById<View>(R.id.vRed)
                    ImageLoader.showImage(this@SafetyCenterActivity, list[position].img, imgLogo)
                    tvName?.text = list[position].name

                    //未完成的设置项显示红点
                    when (position) {
                        2 -> { //设置密保
                            vRed?.visibility = if (MyApp.userBean?.perfectSecurity == true) View.GONE else View.VISIBLE
                        }
                        3 -> { //绑定邮箱
                            vRed?.visibility = if (MyApp.userBean?.perfectMail == true) View.GONE else View.VISIBLE
                        }
                        4 -> { //设置支付密码
                            vRed?.visibility = if (MyApp.userBean?.perfectPayPassword == true) View.GONE else View.VISIBLE
                        }
                        else -> vRed?.visibility = View.GONE
                    }

                    // A new listener replaces the old one on each bind, and it captures the
                    // position bound at that time.
                    linContent?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The target depends only on position, so reordering names and imgs
                            // without changing these branches sends taps to the wrong screen.
                            when (position) {
                                0 -> //更换手机
                                    startActivity(Intent(this@SafetyCenterActivity, ChangeBindPhoneActivity::class.java))
                                1 -> //修改密码
                                    startActivity(Intent(this@SafetyCenterActivity, ChangePwdNewActivity::class.java))
                                2 -> { //设置密保
                                    if (MyApp.userBean?.perfectSecurity == true) {
                                        CusDialog.showAlert(this@SafetyCenterActivity, R.drawable.img_tc2,
                                            "您已经设置密保，确认修改？", 1, object : OnCallback<Int> {
                                                override fun callback(t: Int?) {
                                                    // Only a result of 1 continues; a null or any other
                                                    // value leaves the user on this list.
                                                    if (t != null && t == 1) {
                                                        // This branch starts with request code 1, while the
                                                        // unset branch below uses a plain startActivity.
                                                        startActivityForResult(Intent(this@SafetyCenterActivity,
                                                            SecretSettingActivity::class.java), 1)
                                                    }
                                                }
                                            })
                                    } else {
                                        startActivity(Intent(this@SafetyCenterActivity,
                                            SecretSettingActivity::class.java))
                                    }
                                }
                                3 -> { //绑定邮箱
                                    if (MyApp.userBean?.perfectMail == true) {
                                        CusDialog.showAlert(this@SafetyCenterActivity, R.drawable.img_tc2,
                                            "您已经绑定邮箱，确认修改？", 1, object : OnCallback<Int> {
                                                override fun callback(t: Int?) {
                                                    // Same confirmation rule as the security row: only 1
                                                    // opens BindEmailActivity.
                                                    if (t != null && t == 1) {
                                                        startActivity(Intent(this@SafetyCenterActivity,
                                                            BindEmailActivity::class.java))
                                                    }
                                                }
                                            })
                                    } else {
                                        startActivity(Intent(this@SafetyCenterActivity,
                                            BindEmailActivity::class.java))
                                    }
                                }
                                4 -> { //设置支付密码
                                    // No dialog here. With the flag set, the change flow starts at
                                    // PayPwdChangeActivity, which PayPwdChangeNextActivity later
                                    // closes on success. Otherwise PayPwdSettingActivity opens and
                                    // sets the flag to true on success.
                                    if (MyApp.userBean?.perfectPayPassword == true) {
                                        startActivity(Intent(this@SafetyCenterActivity,
                                            PayPwdChangeActivity::class.java))
                                    } else {
                                        startActivity(Intent(this@SafetyCenterActivity,
                                            PayPwdSettingActivity::class.java))
                                    }
                                }
                            }
                        }
                    })
                }
            }
        )
        rvList.adapter = listAdapter
    }

    override fun initData() {
        //填充数据
        for (i in names.indices) {
            val otherBean = OtherBean()
            otherBean.name = names[i]
            otherBean.img = imgs[i]
            list.add(otherBean)
        }
        // The safe call makes this do nothing if the adapter has not been created yet.
        listAdapter?.notifyDataSetChanged()
        titleView.btnBack.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the visible rows so dots and click routes read the current flags. For example,
        // after PayPwdSettingActivity sets perfectPayPassword, the dot on row 4 disappears on
        // return.
        listAdapter?.notifyDataSetChanged()
    }

    override fun layoutID(): Int {
        return R.layout.activity_safety_center
    }
}
