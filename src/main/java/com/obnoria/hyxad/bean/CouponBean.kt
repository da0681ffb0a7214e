package com.obnoria.hyxad.bean

class CouponBean {
    var id: String? = null
    var price: Double? = null
    /**
     * Shown as given, so it is kept as a String.
     */
    var num: String? = null
}
