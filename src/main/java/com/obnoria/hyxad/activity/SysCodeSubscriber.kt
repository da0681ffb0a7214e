package com.obnoria.hyxad.activity

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.http.MyObservableSubscriber

/**
 * Result of getSysCode("wrong_answer_restar_time"): the minutes a wrong answer locks the red
 * packet, kept in MyApp.restartTime for the restart timer. No loading dialog is shown.
 */
class SysCodeSubscriber : MyObservableSubscriber<ResultBean<SysBean>>() {
    override fun onSuccess(t: ResultBean<SysBean>) {
        if (t.isSuccess) {
            t.data?.let { sysbean ->
                // A null value defaults to 2. Text that is not an integer throws
                // NumberFormatException.
                MyApp.restartTime = sysbean.codeValue?.toLong() ?: 2
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
