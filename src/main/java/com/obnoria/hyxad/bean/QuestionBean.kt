package com.obnoria.hyxad.bean

import java.io.Serializable

/**
 * A security question, a survey question or one of its answer items. Serializable: it is put in a
 * Bundle and nested in InformationBean, BaseBean and BaseParam, so items must hold Serializable
 * objects.
 */
class QuestionBean : Serializable {
    var id: String? = null
    var question: String? = null
    var answer: String? = null
    var answerId: String? = null
    var questionId: String? = null
    var title: String? = null
    var item: String? = null
    var items: List<QuestionBean>? = null
    var chooseNum: Int? = null
    /**
     * 1 marks a correct answer item, 0 any other.
     */
    var correct: Int? = null
    var itemIndex: String? = null
}
