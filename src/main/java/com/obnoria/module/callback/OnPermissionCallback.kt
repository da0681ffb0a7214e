/*
 * Two-way result callback: success carries a Constance value, fail carries nothing.
 */
package com.obnoria.module.callback

import com.obnoria.module.enumer.Constance

interface OnPermissionCallback {
    fun success(constance: Constance)
    fun fail()
}
