package com.obnoria.hyxad.bean

import java.io.Serializable

/**
 * One parameter class serves many requests. Fields a request does not use stay null, and every
 * field is nullable. Serializable, because BaseBean nests it.
 */
class BaseParam : Serializable {
    var id: String? = null
    var contact: String? = null
    var title: String? = null
    var content: String? = null
    var expireTime: String? = null
    /**
     * Money and counts are Strings here, while InformationBean holds packetMoney as a Double.
     */
    var packetMoney: String? = null
    var packetTotalNum: String? = null
    var file: String? = null
    var fileType: String? = null
    var type: String? = null
    var infoTypeId: String? = null
    var imgCover: String? = null
    var researchId: String? = null
    var researchItemId: String? = null
    var orderBy: Int? = null
    var remakeId: String? = null
    var industry: JobBean? = null
    var area: AreaBean? = null//城市
    var matchingList: String? = null//匹配职能
    var conditions: MutableList<ConditionBean>? = null
    var accurate: PublishParam? = null//精准客源筛选
    var account: String? = null
    var password: UserParam? = null
    var questions: MutableList<UserParam>? = null
    var payPassword: String? = null
    var phone: UserParam? = null
    var mail: UserParam? = null
    var questionDtoList: MutableList<QuestionBean>? = null
    var testPaperDtos: MutableList<QuestionBean>? = null
    var minTime:String? = null
    var maxTime:String? = null
}
