/*
 * Shows a bottom sheet offering camera, album or cancel, reports the choice through the callback
 * and closes itself. Both constructors enable back-press dismissal and bottom gravity, then wire
 * the buttons through init. The show and dismiss animations slide the sheet vertically, in one
 * direction and then back.
 */
package com.obnoria.module.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.obnoria.module.R
import com.obnoria.module.callback.OnCallback

import razerdp.basepopup.BasePopupWindow

class PopupChooseCamera : BasePopupWindow {

    var onCallback: OnCallback<Int>? = null
        private set

    fun setOnCallback(listener: OnCallback<Int>?) {
        onCallback = listener
    }

    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context, w, h) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * The views come from the content view built in onCreateContentView, so this runs after the
     * base constructor has created the layout.
     */
    private fun init() {
        val tvCamera = findViewById<TextView>(R.id.tvCamera)
        val tvAlbum = findViewById<TextView>(R.id.tvAlbum)
        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        tvCamera.setOnClickListener {
            // Camera reports 1 and album reports 2; cancel reports nothing. With no callback set,
            // a click still closes the popup.
            onCallback?.callback(1)
            dismiss()
        }
        tvAlbum.setOnClickListener {
            onCallback?.callback(2)
            dismiss()
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        // Mirrors the show animation: the 0f and 1f ends are swapped over the same 500 ms.
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_camera)
    }

}
