/*
 * A single shared click listener whose clicks do nothing.
 */
package com.obnoria.hyxad.activity.publish

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // 空实现
    }
}
