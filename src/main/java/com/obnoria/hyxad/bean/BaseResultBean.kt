/*
 * Adds to PageBean a typed list field that outside code can only read.
 */
package com.obnoria.hyxad.bean

import com.obnoria.module.bean.PageBean

class BaseResultBean<T> : PageBean() {
    var list: T? = null
        private set
}
