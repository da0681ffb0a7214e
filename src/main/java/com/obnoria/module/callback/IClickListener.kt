/*
 * Wraps View.OnClickListener so each click goes through interceptViewClick and reaches onClickView
 * only when that check returns true.
 */
package com.obnoria.module.callback

import android.view.View
import com.obnoria.module.utils.ClickUtils

interface IClickListener:View.OnClickListener {
    //默认使用过滤
    fun interceptViewClick():Boolean{
        return ClickUtils.isFastClick2()
    }
    override fun onClick(v: View?) {
        if (interceptViewClick()){
            onClickView(v)
        }
    }
    fun onClickView(view: View?)
}
