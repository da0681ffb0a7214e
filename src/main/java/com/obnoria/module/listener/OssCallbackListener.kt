/*
 * Adds a progress hook to the OSS completion callback, so one listener gets upload progress and
 * the final result.
 */
package com.obnoria.module.listener

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.OSSResult

interface OssCallbackListener<T1 : OSSRequest?, T2 : OSSResult?> : OSSCompletedCallback<T1, T2> {

    /**
     * 更新上传进度
     */

    fun onProgress(progress:Int?)
}
