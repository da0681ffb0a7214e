package com.obnoria.hyxad.bean

import java.io.Serializable

/**
 * The targeting filter of an exact publish. Serializable: it is put in a Bundle and nested in
 * InformationBean and BaseParam, so conditions must hold Serializable objects.
 */
class PublishParam : Serializable {
    var provinceId: String? = null
    var cityId: String? = null
    var areaId: String? = null
    var streetId: String? = null
    var districtId: String? = null
    var industryId: String? = null
    var jobId: String? = null
    /**
     * Ages are Strings; "0" means no bound.
     */
    var ageMin: String? = null
    var ageMax: String? = null
    /**
     * "1" male, "0" female, null either.
     */
    var sex: String? = null
    var address: String? = null
    var industryName: String? = null
    /**
     * Mutable, because removing a tag removes the condition at the same index.
     */
    var conditions: MutableList<ConditionBean>? = null
    var matchingNum: String? = null
    var matching: Boolean? = null
}
