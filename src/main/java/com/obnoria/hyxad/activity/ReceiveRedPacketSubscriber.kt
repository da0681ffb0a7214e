package com.obnoria.hyxad.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.activity.personal.PerfectInfoActivity
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.SharePreUtils
import kotlinx.android.synthetic.main.activity_information.*

/**
 * Result of receiveRedPacket on InformationActivity.
 */
class ReceiveRedPacketSubscriber(private val owner: InformationActivity, activity: Activity?) :
    MyObservableSubscriber<ResultBean<String>>(activity) {

    companion object {
        /**
         * Code the server sends when an answer of the quiz is wrong.
         */
        const val CODE_WRONG_ANSWER = 432
    }

    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            CusDialog.showAlert(owner, R.drawable.img_tc4, "领取成功\n红包已存入余额!")
            // The reloaded detail reports isGetPacket, which greys out the button.
            owner.getInformationDetail()
            return
        }
        // On failure the code picks the follow-up: 402 asks to complete the profile, 403 asks for
        // identity verification, 430 reports the packets are used up, a wrong answer locks the
        // button for MyApp.restartTime minutes, and anything else shows the server message.
        when (t.code) {
            402 -> {
                CusDialog.showUserAuth(owner, "完善资料后才可领取红包！\n 请先完善资料", "去完善", object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1)
                            owner.startActivity(Intent(owner, PerfectInfoActivity::class.java))
                    }
                })
            }
            403 -> {
                CusDialog.showUserAuth(owner, "实名认证后才可领取红包！\n 请先认证个人信息", object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1)
                            owner.startActivity(Intent(owner, MyAuthenticationActivity::class.java).putExtra("status", 0))
                    }
                })
            }
            430 -> {
                CusDialog.showAlert(owner, R.drawable.img_tc3, "来晚啦！\n红包已被领取完~")
            }
            CODE_WRONG_ANSWER -> {
                ToastUtils.showShort(t.msg)
                // The lockout lasts MyApp.restartTime minutes; TimeCount.onFinish re-enables the
                // button and clears "answer_wrong".
                SharePreUtils.saveStr(owner, "answer_wrong", "1")
                owner.timer.cancel()
                owner.timer = InformationActivity.TimeCount(owner, 60000 * MyApp.restartTime, 1000)
                owner.timer.start()
                owner.btnReceive.isEnabled = false
                owner.btnReceive.setBackgroundResource(R.drawable.bg_arc_grey_25)
                owner.tvRestartTime.visibility = View.VISIBLE
            }
            else -> ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
