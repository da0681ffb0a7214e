/*
 * Single-method callback taking a nullable T, usable as a Kotlin lambda.
 */
package com.obnoria.module.callback

/**
 * @Description 简单接口回调
 */
fun interface OnCallback<T> {
    fun callback(t :T?)
}
