package com.obnoria.hyxad.bean

class FeedbackBean {
    var reply: String? = null
    var content: String? = null
    /**
     * An index into the screen's list of feedback types.
     */
    var type: Int? = null
    /**
     * Image addresses, comma-separated.
     */
    var imgs: String? = null
}
