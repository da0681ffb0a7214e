/*
 * Pairs a title with OtherBean values, kept both in an Int-keyed map and a list.
 */
package com.obnoria.hyxad.bean

import com.obnoria.module.bean.OtherBean
import java.util.ArrayList
import java.util.HashMap

class SubjectBean {
    var title: String? = null
    var map: HashMap<Int, OtherBean>? = null
    var answers: ArrayList<OtherBean>? = null
}
