/*
 * Holds a message as an optional integer type with either a string payload or an object payload;
 * no constructor sets both payloads.
 */
package com.obnoria.module.bean

class MessageBean {
    var type: Int? = null
    var datas: Any?=null
    var data: String? = null
    constructor(type: Int) {
        this.type = type
    }
    constructor(data: String) {
        this.data = data
    }
    constructor(type: Int, data: String) {
        this.type = type
        this.data = data
    }
    constructor(type: Int,datas:Any) {
        this.type = type
        this.datas = datas
    }

    companion object
}
