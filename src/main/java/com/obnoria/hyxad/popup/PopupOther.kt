/*
 * Shows a small two-option popup whose report and share rows each send a fixed code to
 * onItemClickListener and then close it. Both constructors apply their settings before init wires
 * the rows. On show the popup slides down from just above its own top edge, and on dismiss it
 * slides back up.
 */
package com.obnoria.hyxad.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.obnoria.hyxad.R
import com.obnoria.module.callback.OnCallback

import razerdp.basepopup.BasePopupWindow

class PopupOther : BasePopupWindow {

    var onItemClickListener: OnCallback<Int>? = null

    constructor(context: Context) : super(context) {
        isBackPressEnable = true
        isAlignBackground = true
        // Fully transparent, so no dimmed backdrop is drawn; the sized constructor leaves the
        // background unset.
        setBackgroundColor(Color.parseColor("#00000000"))
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setMaxWidth(w)
        isBackPressEnable = true
        isAlignBackground = true
        init()
    }

    private fun init() {
        val tvReport = findViewById<TextView>(R.id.tvReport)
        val tvShare = findViewById<TextView>(R.id.tvShare)
        tvReport.setOnClickListener {
            // Report sends 1 and share sends 2; with no listener set, a tap only dismisses.
            onItemClickListener?.callback(1)
            dismiss()
        }

        tvShare.setOnClickListener {
            onItemClickListener?.callback(2)
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation {
        // Y runs from -1 to 0 of the popup's own height, so it enters from directly above its
        // resting place.
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        anim.setDuration(450)
        return anim
    }

    override fun onCreateDismissAnimation(): Animation {
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f
        )
        anim.setDuration(450)
        return anim
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_other)
    }
}
