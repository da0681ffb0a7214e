/*
 * An id and name pair, both null until set.
 */
package com.obnoria.hyxad.bean

class CategoryBean {
    var id: String? = null
    var name: String? = null
}
