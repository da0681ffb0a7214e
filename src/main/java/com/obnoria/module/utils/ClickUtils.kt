/*
 * Debounces clicks by comparing the current time in milliseconds with timestamps stored in this
 * object. isFastClick and isFastClick2 share lastTime, so calling one changes what the other sees;
 * isFastClick3 keeps its own lastTime2, and isMultiClick its own curTime. The state is global for
 * the process, not per view.
 */
package com.obnoria.module.utils

/**
 * 防抖动工具类
 */

object ClickUtils {
    var lastTime = 0L
    private var curTime = 0L
    var lastTime2 = 0L

    //是否是快速点击，两次点击间隔小于200毫秒时返回true
    val isFastClick: Boolean
        get() {
            var flag = false
            val currentClickTime = System.currentTimeMillis()
            // Gaps under 200 ms count as fast; the timestamp is updated either way, so steady taps
            // 150 ms apart all return true.
            if (currentClickTime - lastTime < 200) {
                flag = true
            }
            lastTime = currentClickTime
            return flag
        }

    /*
        判断两次点击的间隔，如果小于，则认为是多次无效点击
     */
    fun isFastClick2(): Boolean {
        var flag = false
        val currentClickTime = System.currentTimeMillis()
        // True when more than 500 ms have passed since the last call of this or isFastClick; while
        // lastTime is still 0 the gap is huge, so that call returns true.
        if (currentClickTime - lastTime > 500) {
            flag = true
        }
        lastTime = currentClickTime
        return flag
    }

    fun isFastClick3(): Boolean {
        var flag = false
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - lastTime2 > 500) {
            flag = true
        }
        lastTime2 = currentClickTime
        return flag
    }

    //判断是否是快速多次点击
    fun isMultiClick(ms: Long): Boolean {
        val isMuti: Boolean
        // curTime moves only when a click is accepted, so the window counts from the last accepted
        // click: with ms=1000, clicks at 0, 600 and 1100 ms give false, true, false.
        if (System.currentTimeMillis() - curTime > ms) {
            isMuti = false
            curTime = System.currentTimeMillis()
        } else {
            isMuti = true
        }
        return isMuti
    }


}
