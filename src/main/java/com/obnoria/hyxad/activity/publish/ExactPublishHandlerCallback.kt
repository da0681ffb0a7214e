/*
 * Carries out the work the activity posts to its Handler. Message 0 rebuilds the displayed image
 * list from the selected paths. Message 1 shows the pay-password popup, or, if no pay password is
 * set, an alert whose confirm opens the password settings.
 */
package com.obnoria.hyxad.activity.publish

import android.os.Handler
import android.os.Message

import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.custom.CusDialog

internal class ExactPublishHandlerCallback(private val activity: ExactPublishActivity) :
    Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {

        /**
         * 0-----显示图片
         * 1-----弹出输入支付密码框
         */
        when (msg.what) {
            0 -> {
                // The display list is rebuilt in full, so its positions match imgSelectList
                // indices, and OtherActionCallback uses those indices for preview and removal.
                activity.imgList.clear()
                for (path in activity.imgSelectList) {
                    activity.imgList.add(path)
                }
                // An extra empty-path item is added only while fewer than nine images exist. For
                // example, 3 paths give 4 items and 9 paths give 9.
                if (activity.imgList.size < 9) {
                    activity.imgList.add("")
                }
                activity.imgAdapter?.notifyDataSetChanged()
            }
            1 -> {
                // A null user bean, or a user without a pay password, takes the alert branch
                // instead of the popup.
                if (MyApp.userBean != null && MyApp.userBean!!.isPerfectPayPassword) {
                    if (activity.popupPwd?.isShowing != null) {
                        if (!activity.popupPwd?.isShowing!!) {
                            activity.popupPwd?.showPopupWindow()
                            activity.popupPwd?.updateView()
                        }
                    } else {
                        throw NullPointerException()
                    }
                }else{
                    CusDialog.showAlert(activity,R.drawable.img_tc4,"还未设置支付密码，\n是否去设置?",1,
                        PayPwdSettingCallback(activity)
                    )
                }
            }
            else -> {
            }
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false
    }
}
