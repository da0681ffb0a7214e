package com.obnoria.hyxad.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 六位数字支付密码输入框
 *
 * Draws six cells with a dot for each digit typed instead of the text. When the sixth digit is
 * typed the listener's inputFinished gets the password; if an earlier six-digit entry was made
 * since the last cleanPsd(), onEqual or onDifference reports how the two compare first.
 */
class PasswdInputView(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    interface onPasswordListener {
        fun onDifference(oldPsd: String, newPsd: String)
        fun onEqual(psd: String)
        fun inputFinished(inputPsd: String)
    }

    private val maxCount = 6
    private var listener: onPasswordListener? = null

    /**
     * The previous complete entry, compared with the next one.
     */
    private var oldPsd: String? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#DDDDDD")
        strokeWidth = 2f
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        style = Paint.Style.FILL
    }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(maxCount))
        isCursorVisible = false
        isLongClickable = false
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val psd = s?.toString() ?: ""
                if (psd.length == maxCount) {
                    onInputComplete(psd)
                }
            }
        })
    }

    private fun onInputComplete(psd: String) {
        val old = oldPsd
        if (old != null) {
            if (old == psd) listener?.onEqual(psd) else listener?.onDifference(old, psd)
        }
        oldPsd = psd
        listener?.inputFinished(psd)
    }

    fun setComparePassword(listener: onPasswordListener) {
        this.listener = listener
    }

    /**
     * Clears the typed digits and the remembered entry.
     */
    fun cleanPsd() {
        oldPsd = null
        setText("")
    }

    override fun onDraw(canvas: Canvas) {
        // The background (the cell border) is drawn by View.draw before this; the text itself is
        // not drawn, only the cell dividers and one dot per digit.
        val w = width.toFloat()
        val h = height.toFloat()
        val cell = w / maxCount
        for (i in 1 until maxCount) {
            canvas.drawLine(cell * i, 0f, cell * i, h, linePaint)
        }
        val length = text?.length ?: 0
        val radius = minOf(cell, h) / 8
        for (i in 0 until length) {
            canvas.drawCircle(cell * i + cell / 2, h / 2, radius, dotPaint)
        }
    }
}
