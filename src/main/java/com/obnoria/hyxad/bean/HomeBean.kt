/*
 * Groups banner and notice lists with an unread flag; all start null.
 */
package com.obnoria.hyxad.bean

class HomeBean {
    var specification: String? = null
    var banners: MutableList<BanBean>? = null
    var notices: MutableList<NoticeBean>? = null
    var hasUnread: Boolean? = null
}
