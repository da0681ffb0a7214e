/*
 * WebView subclass in which every constructor sends the caller's context through fixedContent
 * before it reaches the WebView superclass.
 */
package com.obnoria.module.custom

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

open class CusWebview : WebView {
    constructor(context: Context) : super(fixedContent(context)) {

    }

    constructor(context: Context, attributeSet: AttributeSet) : super(fixedContent(context), attributeSet) {

    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        fixedContent(context),
        attributeSet,
        defStyleAttr
    ) {
    }

    companion object{
        /**
         * Returns a new context only on SDK 21 and 22; on any other level the caller's own context
         * object is passed on unchanged.
         */
        fun fixedContent(context: Context):Context{
            // On API 21-22 the WebView is built on a context with a fresh Configuration
            return if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return context.createConfigurationContext(Configuration())
            }else{
                context
            }
        }
    }
}
