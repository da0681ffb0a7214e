/*
 * Handles two broadcast actions, CMD.ACTION_HTTP_401 and CMD.ACTION_HTTP_441, with the same flow
 * and only a different alert message. Each one first deletes the JPush alias, then shows an alert
 * on the top Activity if ClickUtils.isFastClick3() allows it. When the dialog reports 1, stored
 * data is cleared through ShareUtils.clearAll and LoginActivity is started as a new task,
 * replacing the existing one.
 */
package com.obnoria.hyxad.service

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.activity.LoginActivity
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.CustomDialog
import com.obnoria.module.http.ShareUtils
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.ClickUtils

class AppReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action){
            CMD.ACTION_HTTP_401->{
                // Runs before the throttle check, so the alias is deleted on every such broadcast
                // even when no dialog is shown. The 1 is the JPush sequence number for this
                // request.
                JPushInterface.deleteAlias(MyApp.getInstance(),1)
                // When this returns false, the broadcast ends after the alias deletion, with no
                // dialog.
                if (ClickUtils.isFastClick3()) {
                    // showAlert is given the top Activity rather than the receiver's Context; with no
                    // live Activity there is nothing to show it on.
                    var activity: Activity = ActivityUtils.getTopActivity() ?: return
                    CustomDialog.showAlert(activity,"\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\uff0c\u662f\u5426\u91cd\u65b0\u767b\u5f55",true,false,
                        object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                // Only an answer of exactly 1 logs out; null or any other value
                                // leaves the session and screen as they are.
                                if (t != null && t == 1) {
                                    // Uses the receiver's Context captured from onReceive, which
                                    // runs later, when the user answers the dialog.
                                    ShareUtils.clearAll(context)
                                    var loginIntent = Intent()
                                    loginIntent.setComponent(
                                        ComponentName(
                                            Utils.getApp(),
                                            LoginActivity::class.java
                                        )
                                    )
                                    // NEW_TASK is needed because the start goes through the
                                    // application Context rather than an Activity. CLEAR_TASK
                                    // removes the current task's Activities, so Back cannot return
                                    // to them.
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    Utils.getApp().startActivity(loginIntent)
                                }
                            }

                        })
                }

            }
            // Same flow as the branch above; only the alert message differs.
            CMD.ACTION_HTTP_441->{
                JPushInterface.deleteAlias(MyApp.getInstance(),1)
                if (ClickUtils.isFastClick3()) {
                    // With no top Activity, the receiver returns after the alias deletion.
                    var activity: Activity = ActivityUtils.getTopActivity() ?: return
                    CustomDialog.showAlert(activity,"\u60a8\u7684\u8d26\u53f7\u5df2\u88ab\u51bb\u7ed3\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d",true,false,
                        object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                if (t != null && t == 1) {
                                    // Same logout steps as the first branch, repeated rather than
                                    // shared.
                                    ShareUtils.clearAll(context)
                                    var loginIntent = Intent()
                                    loginIntent.setComponent(
                                        ComponentName(
                                            Utils.getApp(),
                                            LoginActivity::class.java
                                        )
                                    )
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    Utils.getApp().startActivity(loginIntent)
                                }
                            }

                        })
                }
            }
        }
    }
}
