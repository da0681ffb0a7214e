/*
 * Serializable record whose fields are all nullable, so any subset may be filled and each read
 * needs a null check. It nests other beans: QuestionBean lists, BaseBean appends, EvaluateBean
 * comments and a PublishParam. Java serialization of this object succeeds only if those nested
 * objects are Serializable too.
 */
package com.obnoria.hyxad.bean

import java.io.Serializable

class InformationBean : Serializable {
    var id: String? = null
    /**
     * type, fileType and packetMoney are numeric here but Strings in BaseParam, so copying values
     * between the two needs conversion.
     */
    var type: Int? = null
    var title: String? = null
    var content: String? = null
    var contact: String? = null
    var expireTime: String? = null
    var packetMoney: Double? = null
    var fileType: Int? = null
    var infoTypeId: String? = null
    var infoTypeName: String? = null
    var file: String? = null
    var imgCover:String? = null
    var headImg: String? = null
    var nickname: String? = null
    var userId: String? = null
    var expireState: Int? = null
    var researchId: String? = null
    var researchItemId: String? = null
    var isCollect: Boolean? = null
    var isGetPacket: Boolean? = null
    var questionVos: MutableList<QuestionBean>? = null//问卷问题
    var chooseNum: Int? = null
    var item: String? = null
    var question: String? = null
    var doubt: String? = null
    var isExpire: Boolean? = null
    var itemId: String? = null
    var questionId: String? = null
    var matchingNum: String? = null//匹配度
    var matchingList: String? = null
    var countDown: Long? = null
    var auditTime: String? = null
    var auditState: Int? = null
    var auditReason: String? = null
    var accurateVo: PublishParam? = null
    var reportReason: String? = null//举报原因
    var reportContent: String? = null//举报内容
    var createTime: String? = null
    var appends: MutableList<BaseBean>? = null
    var questionApiVoList: MutableList<QuestionBean>? = null
    var commentApiVos: MutableList<EvaluateBean>? = null
    /**
     * These counts are Int here, while BaseParam's packetTotalNum is a String.
     */
    var ticketTotalNum:Int? = null
    var ticketUnitNum:Int? = null
    var packetTotalNum:Int? = null
    var packetRestNum:Int? = null
}
