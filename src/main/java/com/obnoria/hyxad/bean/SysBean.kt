/*
 * Read-only from outside: every property has a private setter, so values can only be set inside
 * the class or by code that writes fields directly, and all start null.
 */
package com.obnoria.hyxad.bean

class SysBean {
    var createTime: String? = null
        private set
    var codeLevel: String? = null
        private set
    var codeValueZw: String? = null
        private set
    var description: String? = null
        private set
    var codeKey: String? = null
        private set
    var codeValue: String? = null
        private set
    var state: Int? = null
        private set
    var id: String? = null
        private set
    var type: String? = null
        private set
    var valueType: String? = null
        private set
}
