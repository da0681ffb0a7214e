// Stand-in for okhttputils (com.zhy.http.okhttp), written for this project,
// with only the members the app calls. Requests run on the real OkHttp 3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * execute() sends the request on OkHttp's own threads. onBefore, then onResponse or onError, then
 * onAfter are delivered on the main thread, in that order. A non-2xx status is an error.
 */
public class RequestCall {
    private static final int ID = 0;
    private final OkHttpRequestBuilder builder;
    private final Handler main = new Handler(Looper.getMainLooper());

    RequestCall(OkHttpRequestBuilder builder) {
        this.builder = builder;
    }

    public <T> void execute(final Callback<T> callback) {
        final Request request;
        try {
            request = builder.toRequest();
        } catch (IllegalArgumentException e) {
            deliverError(callback, null, e);
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, ID);
            }
        });
        OkHttpUtils.client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, HTTP " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                            callback.onAfter(ID);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final Callback<?> callback, final Call call, final Exception e) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
                callback.onAfter(ID);
            }
        });
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else main.post(task);
    }
}
