package com.obnoria.hyxad.bean

class BillBean {
    var title: String? = null
    var price: Double? = null
    var createTime: String? = null
    var remarks: String? = null
    /**
     * "1" is income; any other value is spending.
     */
    var inOut: String? = null
    /**
     * Shown as given, so it is kept as a String.
     */
    var num: String? = null
}
