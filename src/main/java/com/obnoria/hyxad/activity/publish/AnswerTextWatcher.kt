/*
 * Copies an edit field's full text into the given answer object's content on every change, so that
 * object always holds what was typed; the position is used only in logging.
 */
package com.obnoria.hyxad.activity.publish

import android.text.Editable
import android.text.TextWatcher
import com.blankj.utilcode.util.LogUtils
import com.obnoria.module.bean.OtherBean

class AnswerTextWatcher(private val position: Int, private val answerBean: OtherBean) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        LogUtils.e("=====" + position)
        answerBean.content = s.toString()
    }

    override fun afterTextChanged(s: Editable?) {}
}
