package com.obnoria.hyxad.bean

import java.io.Serializable

/**
 * An industry with its jobs, a job, or the industry and job ids sent as BaseParam.industry.
 * Serializable, because BaseParam nests it.
 */
class JobBean : Serializable {
    var id: String? = null
    var name: String? = null
    var jobs: List<JobBean>? = null
    var jobId: String? = null
    var industryId: String? = null
}
