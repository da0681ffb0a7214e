/*
 * A data holder of six nullable text fields, each null until it is set.
 */
package com.obnoria.hyxad.bean

import java.io.Serializable

/**
 * Serializable, because InformationBean nests it.
 */
class EvaluateBean : Serializable {
    var id: String? = null
    var nickname: String? = null
    var headImg: String? = null
    var createTime: String? = null
    var content: String? = null
    var reply: String? = null
}
