package com.obnoria.module.http;

/**
 * MyObservableSubscriber's failure hook, declared in Java so that subscribers may take the message
 * as String or String?.
 */
public interface OnFailedListener {
    /**
     * 解析错误的返回
     */
    void onFailed(String msg);
}
