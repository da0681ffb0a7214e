// Stand-in for okhttputils (com.zhy.http.okhttp), written for this project,
// with only the members the app calls. Requests run on the real OkHttp 3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Receives the outcome of RequestCall.execute on the main thread. */
public abstract class Callback<T> {
    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /** Download progress: fraction done (0..1), total bytes (-1 if unknown). */
    public void inProgress(float progress, long total, int id) {
    }

    /** Turns a successful response into the result; runs on a background thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
