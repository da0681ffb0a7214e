package com.obnoria.hyxad.bean

import java.io.Serializable

/**
 * One bean serves three shapes: a region row of the address picker (id, name, code), the address
 * ids, names and codes sent as BaseParam.area, and the getPerfectInfo profile (address, job and lock
 * times). Serializable, because BaseParam nests it.
 */
class AreaBean : Serializable {
    var id: String? = null
    var name: String? = null
    var code: String? = null
    var provinceId: String? = null
    var cityId: String? = null
    var areaId: String? = null
    var streetId: String? = null
    var districtId: String? = null
    var provinceName: String? = null
    var cityName: String? = null
    var areaName: String? = null
    var streetName: String? = null
    var districtName: String? = null
    var provinceCode: String? = null
    var cityCode: String? = null
    var areaCode: String? = null
    var streetCode: String? = null
    var address: String? = null
    var industryName: String? = null
    var jobName: String? = null
    /**
     * The server's current time, compared with addressLastTime and jobLastTime.
     */
    var now: String? = null
    var addressLastTime: String? = null
    var jobLastTime: String? = null
}
