/*
 * A data holder whose type, content and img all start as null.
 */
package com.obnoria.hyxad.bean

class BanBean {
    var type: Int? = null
    var content: String? = null
    var img: String? = null
}
