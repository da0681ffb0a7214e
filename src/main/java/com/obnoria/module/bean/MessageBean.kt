package com.obnoria.module.bean

class MessageBean {
    var type: Int? = null
    var datas: Any?=null
    var data: String? = null
    constructor(t: Int) {
        this.type = t
    }
    constructor(d: String) {
        this.data = d
    }
    constructor(t: Int, d: String) {
        this.type = t
        this.data = d
    }
    /**
     * A String second argument selects the (Int, String) overload, so data is filled instead.
     */
    constructor(t: Int,d:Any) {
        this.type = t
        this.datas = d
    }

    companion object
}
