/*
 * Cuts a list into the part before or from a given index.
 */
package com.obnoria.hyxad.utils

object PickIntercept {

    /**
     * 0为上半部，1为下半部
     */
    fun intercept(type: Int, list: List<Any?>, curIndex: Int): List<Any?> {
        if (curIndex == -1) return list
        // Any type other than 0 takes the lower part; for example, size 5 and index 2 give 2 or 3
        // items.
        return if (type == 0) list.subList(0, curIndex) else list.subList(curIndex, list.size)
    }

}
