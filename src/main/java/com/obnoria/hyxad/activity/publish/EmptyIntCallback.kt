/*
 * Dialog callback for Int results that ignores every value it receives.
 */
package com.obnoria.hyxad.activity.publish

import com.obnoria.module.callback.OnCallback

class EmptyIntCallback : OnCallback<Int> {
    override fun callback(t: Int?) {

    }
}
