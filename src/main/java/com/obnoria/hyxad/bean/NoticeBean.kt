/*
 * Mixes counter fields, which default to 0 so they can be read without null checks, with nullable
 * per-notice fields such as id, title and state codes.
 */
package com.obnoria.hyxad.bean

class NoticeBean {
    var sysCount: Int = 0
    var auditCount: Int = 0
    var platformCount: Int = 0
    var researchCount: Int = 0
    var researchUnPacketCount: Int = 0
    var content: String? = null
    var fkDelFlag: Int? = null
    var fkId: String? = null
    var id: String? = null
    var isGetPacket: Boolean? = null
    var isRead: Int? = null
    var expireState: Int? = null
    var createTime: String? = null
    var expireTime: String? = null
    var skipWay: Int? = null
    var price: Double? = null
    var title: String? = null
    var auditState: Int? = null
}
