/*
 * Serializable holder of condition data in which every field is a nullable String, even counts
 * such as ticketNum and peopleNum, so callers must parse and null-check them.
 */
package com.obnoria.hyxad.bean

import java.io.Serializable

class ConditionBean : Serializable {
    var bindId: String? = null
    var conditionId: String? = null
    var conditionItemId: String? = null
    var ticketNum: String? = null
    var peopleNum: String? = null
    var conditionItemName: String? = null
    var id: String? = null
    var conditionName: String? = null
    var lastTime: String? = null
    var peopleList: String? = null
    var name: String? = null
}
