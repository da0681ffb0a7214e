package com.obnoria.hyxad.activity.publish

import com.obnoria.module.bean.OtherBean

/**
 * Orders answers by their text, so answers with the same content compare equal and collapse into
 * one entry of a TreeSet. A null content counts as "".
 */
class AnswerComparator : Comparator<OtherBean> {
    override fun compare(o1: OtherBean, o2: OtherBean): Int {
        return (o1.content ?: "").compareTo(o2.content ?: "")
    }
}
