/*
 * Builds a title bar by reading the TitleView XML attributes, inflating a layout, and applying the
 * title text, colors, sizes and icons to the inflated children. It also sets the visibility of the
 * two optional right-side buttons, then adds the inflated view as a child that is 50dp tall. Only
 * the two-argument constructor does this work. The one- and three-argument constructors only call
 * the parent, so the lateinit view fields stay unset and reading them throws.
 */
package com.obnoria.module.custom

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.obnoria.module.R

class TitleView : RelativeLayout {

    /**
     * Fallback title color used when the titleColor attribute is absent; defSize is in sp and is
     * converted to pixels below.
     */
    val defColor = Color.parseColor("#333333")
    val defSize = 17F

    val rightSize = 14F
    val rightColor = Color.parseColor("#666666")

    /**
     * These references are assigned only in the two-argument constructor, after inflation.
     */
    lateinit var tvTitle: TextView
    lateinit var imgBack: ImageView
    lateinit var rlTitleRoot: RelativeLayout
    lateinit var btnBack: RelativeLayout
    lateinit var btnRightImg: RelativeLayout
    lateinit var btnRightText: RelativeLayout
    lateinit var imgRight: ImageView
    lateinit var tvRightText: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        // All attributes are read before the array is recycled, so no attribute lookup may come
        // after the recycle call.
        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.TitleView)
        val title = typedArray.getString(R.styleable.TitleView_title)
        val titleColor = typedArray.getColor(R.styleable.TitleView_titleColor, defColor)
        // getDimension gives pixels; when the attribute is absent, defSize (sp) is given in pixels too.
        val titleSize = typedArray.getDimension(R.styleable.TitleView_titleSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defSize, resources.displayMetrics))

        val rightText = typedArray.getString(R.styleable.TitleView_rightText)
        val rightTextColor =
            typedArray.getColor(R.styleable.TitleView_rightTextColor, rightColor)
        val rightTextSize =
            typedArray.getDimension(R.styleable.TitleView_rightTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, rightSize, resources.displayMetrics))
        val rightImg = typedArray.getDrawable(R.styleable.TitleView_rightImg)
        val backImg = typedArray.getDrawable(R.styleable.TitleView_backImg)

        // Any value other than 1, including the default 0, hides the matching button with GONE so
        // it takes no space.
        val isShowRightText = typedArray.getInt(R.styleable.TitleView_isShowRightText, 0)
        val isShowRightImg = typedArray.getInt(R.styleable.TitleView_isShowRightImg, 0)

        typedArray.recycle()


        // Inflated with attachToRoot false so its layout params can be replaced below before the
        // single addView call.
        val view = LayoutInflater.from(context).inflate(R.layout.activity_title_view, this, false)
        tvTitle = view.findViewById(R.id.tvTitle)
        imgBack = view.findViewById(R.id.imgBack)
        rlTitleRoot = view.findViewById(R.id.rlTitleRoot)
        btnBack = view.findViewById(R.id.btnBack)
        btnRightImg = view.findViewById(R.id.btnRightImg)
        btnRightText = view.findViewById(R.id.btnRightText)
        imgRight = view.findViewById(R.id.imgTitleRight)
        tvRightText = view.findViewById(R.id.tvRightText)

        if (isShowRightText == 1) {
            btnRightText.visibility = View.VISIBLE
        } else {
            btnRightText.visibility = View.GONE
        }

        if (isShowRightImg == 1) {
            btnRightImg.visibility = View.VISIBLE
        } else {
            btnRightImg.visibility = View.GONE
        }

        // A null or empty title leaves whatever text the layout defines; the color and size are
        // still applied.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        tvTitle.setTextColor(titleColor)
        // The pixel unit is used because titleSize is already in pixels. Passing it as sp would
        // scale it twice: 17sp at scale 2 gives 34px, which read as sp renders near 68px.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)

        if (!TextUtils.isEmpty(rightText)) {
            tvRightText.text = rightText
        }
        tvRightText.setTextColor(rightTextColor)
        tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)

        // A missing drawable keeps the layout's own icon.
        if (backImg != null) {
            imgBack.setImageDrawable(backImg)
        }

        if (rightImg != null) {
            imgRight.setImageDrawable(rightImg)
        }


        // The height is fixed at 50dp converted to pixels, whatever the title text size.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50F))
        view.layoutParams = params
        addView(view)
    }

    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributes,
        defStyleAttr
    )

}
