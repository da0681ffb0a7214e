/*
 * Serializable data holder in which the three Boolean flags start false, while the money, count,
 * time, nested BaseParam and question-list fields start null.
 */
package com.obnoria.hyxad.bean

import java.io.Serializable

class BaseBean : Serializable {
    var isBindEmail: Boolean = false
    var isBindQuestion: Boolean = false
    var hasPhone: Boolean = false
    var forgetPutDto: BaseParam? = null
    var securityQuestions: MutableList<QuestionBean>? = null
    var totalMoney: Double? = null
    var createTime: String? = null
    var packetNum: String? = null
}
