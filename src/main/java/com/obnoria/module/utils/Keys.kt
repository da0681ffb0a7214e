/*
 * Declares abstract string getters, one per named setting, that a concrete subclass must supply.
 */
package com.obnoria.module.utils

abstract class Keys {
    abstract fun appName(): String

    abstract fun UMENG_KEY(): String

    abstract fun QQ_ID(): String

    abstract fun QQ_KEY(): String

    abstract fun WECHAT_ID(): String

    abstract fun WECHAT_SEC(): String

    abstract fun comName(): String
}
