/*
 * Collects a payment password in a bottom popup and forwards it to onCallback. The PasswdInputView
 * reports completed input through inputFinished, and the keyboard action path checks the length
 * too, so a value of six or more characters can reach the callback from either route. updateView
 * is meant for reusing the popup: it clears the field and, after a short delay, focuses it and
 * raises the soft keyboard.
 */
package com.obnoria.hyxad.popup

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.custom.PasswdInputView
import com.obnoria.module.callback.OnCallback

import razerdp.basepopup.BasePopupWindow

class PopupPwd : BasePopupWindow {

    private var passwd: PasswdInputView? = null
    var onCallback: OnCallback<String>? = null
        private set

    fun setOnCallback(listener: OnCallback<String>?) {
        onCallback = listener
    }

    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.parseColor("#55000000"))
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context, w, h) {

        isBackPressEnable = true
        popupGravity = Gravity.BOTTOM
        setBackgroundColor(Color.parseColor("#55000000"))
        // Leaves the keyboard state to the system; updateView raises the keyboard explicitly.
        setSoftInputMode(SOFT_INPUT_STATE_UNSPECIFIED)
        init()
    }

    private fun init() {

        passwd = findViewById(R.id.passwd)

        passwd?.setText("")

        passwd?.setComparePassword(object : PasswdInputView.onPasswordListener {
            override fun onDifference(oldPsd: String, newPsd: String) {

            }

            override fun onEqual(psd: String) {

            }

            override fun inputFinished(inputPsd: String) {
                // Shorter input is ignored here without feedback; only the editor-action path
                // shows a prompt.
                if (inputPsd.length >= 6)
                    onCallback?.callback(inputPsd)
            }
        })

        try {
            passwd?.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NONE) {
                    if (v.text.toString().length < 6) {
                        ToastUtils.showShort("请填写6位数密码")
                    } else {
                        onCallback?.callback(v.text.toString())
                        // Returning false after a valid entry lets the default editor action run;
                        // true consumes the event, including after the short-input toast.
                        return@setOnEditorActionListener false
                    }
                }
                true
            }
        } catch (e: Exception) {

        }
    }

    fun updateView() {

        passwd?.cleanPsd()

        // Focus, cursor placement and the keyboard are requested 200 ms after the field is
        // cleared; Handler() binds to the calling thread's Looper, so this must be called from a
        // thread that has one.
        Handler().postDelayed({
            passwd?.requestFocus()
            passwd?.setSelection(0)
            KeyboardUtils.showSoftInput(passwd!!)
        }, 200)

    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_pwd_pay)
    }
}
