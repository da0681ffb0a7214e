package com.obnoria.hyxad.bean

import java.io.Serializable

/**
 * One verification entry of a BaseParam: a security answer (id, answer), a mail code, a phone
 * code or a password. Serializable, because BaseParam nests it.
 */
class UserParam : Serializable {
    var id: String? = null
    var answer: String? = null
    var mail: String? = null
    var mailCode: String? = null
    var msgCode: String? = null
    var phone: String? = null
    var password: String? = null
}
