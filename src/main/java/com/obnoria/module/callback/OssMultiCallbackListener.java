package com.obnoria.module.callback;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.util.List;

/**
 * Extends the OSS completion callback with hooks for the result list, a count and progress.
 */
public interface OssMultiCallbackListener<T1 extends OSSRequest, T2 extends OSSResult> extends OSSCompletedCallback<T1, T2> {
    void onResultData(List<String> data);

    void onNum(Integer num);

    void onProgress(Integer progress);
}
