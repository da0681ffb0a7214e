package com.obnoria.module.callback

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.OSSResult

/**
 * Extends the OSS completion callback with hooks for the result list, a count and progress.
 */
interface OssMultiCallbackListener<T1: OSSRequest?, T2: OSSResult?>:OSSCompletedCallback<T1,T2> {
    fun onResultData(data:MutableList<String>)
    fun onNum(num: Int?)
    fun onProgress(progress: Int?)
}
