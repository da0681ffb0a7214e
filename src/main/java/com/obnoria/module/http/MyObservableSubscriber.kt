/*
 * Base observer for HTTP calls that passes each value to onSuccess and turns each error into a
 * readable onFailed message or a 401/441 broadcast. When built with an Activity it shows a loading
 * dialog at once, before any subscription, and hides it again on error or completion; the
 * no-argument form never shows one.
 */
package com.obnoria.module.http

import android.app.Activity
import android.app.Dialog
import android.content.Intent

import com.blankj.utilcode.util.LogUtils
import com.obnoria.module.BaseApp
import com.obnoria.module.custom.CustomDialog
import com.obnoria.module.utils.CMD

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class MyObservableSubscriber<T> : Observer<T>, OnFailedListener {

    private var dialog: Dialog? = null
    private var mActivity: Activity? = null

    constructor(activity: Activity?) {
        mActivity = activity
        if (dialog == null&&activity!=null) {
            dialog = CustomDialog.showLoading2(activity)
        }
        dialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    constructor()

    /**
     * Checks run top to bottom and the first match wins: a text holding both failed to connect and
     * SocketTimeoutException gets the timeout message, and one holding HTTP 401 sends
     * ACTION_HTTP_401 with no onFailed call.
     */
    override fun onError(e: Throwable) {
        val msg = e.toString()
        if (msg.contains(HttpConstants.FAIL_TIMEOUT.match, true)) {
            onFailed(HttpConstants.FAIL_TIMEOUT.message)
        } else if (msg.contains(HttpConstants.FAIL_JOSNPARSEEROOR.match, true)) {
            onFailed(HttpConstants.FAIL_JOSNPARSEEROOR.message)
        } else if (msg.contains(HttpConstants.FAIL_400.match, true)) {
            onFailed(HttpConstants.FAIL_400.message)
        } else if (msg.contains(HttpConstants.FAIL_404.match, true)) {
            onFailed(HttpConstants.FAIL_404.message)
        } else if (msg.contains(HttpConstants.FAIL_401.match, true)) {
            BaseApp.instance.sendBroadcast(Intent(CMD.ACTION_HTTP_401))
        } else if (msg.contains(HttpConstants.FAIL_441.match, true)) {
            BaseApp.instance.sendBroadcast(Intent(CMD.ACTION_HTTP_441))
        } else if (msg.contains(HttpConstants.FAIL_411.match, true)) {
            onFailed(HttpConstants.FAIL_411.message)
        } else if (msg.contains(HttpConstants.FAIL_413.match, true)) {
            onFailed(HttpConstants.FAIL_413.message)
        } else if (msg.contains(HttpConstants.FAIL_500.match, true)) {
            onFailed(HttpConstants.FAIL_500.message)
        } else if (msg.contains(HttpConstants.FAIL_502.match, true)) {
            onFailed(HttpConstants.FAIL_502.message)
        } else if (msg.contains(HttpConstants.FAIL_504.match, true)) {
            onFailed(HttpConstants.FAIL_504.message)
        } else if (msg.contains(HttpConstants.FAIL_TIMEOUT2.match, true)) {
            onFailed(HttpConstants.FAIL_TIMEOUT2.message)
        } else if (msg.contains(HttpConstants.FAIL_UNKNOWNHOST.match, true)) {
            onFailed(HttpConstants.FAIL_UNKNOWNHOST.message)
        } else {
            onFailed(HttpConstants.FAIL.message)
            LogUtils.e("====获取异常===${e.toString()}")
        }
        LogUtils.e("====获取出错===${e.toString()}")
        // The dialog is cleared only if it was showing, and unlike onComplete this does not check
        // whether the activity is finishing.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                dialog = null
            }
        }
    }

    override fun onSubscribe(d: Disposable) {

    }

    /**
     * Each emitted value goes straight to onSuccess on the thread observeOn chose, the main thread
     * under HttpRequest.send.
     */
    override fun onNext(t: T) {
        onSuccess(t)
    }

    /**
     * The dialog is dropped only when an activity was given and the dialog shows; it is dismissed
     * only if that activity is not finishing.
     */
    override fun onComplete() {
        if(mActivity!=null) {
            if (dialog != null && dialog!!.isShowing) {
                if (mActivity != null && !mActivity!!.isFinishing) {
                    dialog!!.dismiss()
                }
                dialog = null
            }
        }
    }

    /**
     * 解析成功的返回
     */
    abstract fun onSuccess(t: T)
}
