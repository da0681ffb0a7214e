/*
 * Defines the transport contract the update manager depends on: string GET and POST requests that
 * report through Callback, and a file download that reports through FileCallback. The interface
 * extends Serializable, so every implementation must be serializable too.
 */
package com.obnoria.module.update.update_app;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * http请求类
 */

public interface HttpManager extends Serializable {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    void download(String url, String path, String fileName, FileCallback callBack);


    /**
     * 默认的回调
     */
    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    /**
     * 文件下载回调
     */
    interface FileCallback {
        //开始下载
        void onBefore();

        //下载中
        void onProgress(float progress, long total);

        //下载完成
        void onResponse(File response);

        //下载失败
        void onError(String error);
    }
}
