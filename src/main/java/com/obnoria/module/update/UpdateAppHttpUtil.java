/*
 * Supplies the network transport for the update flow on top of OkHttpUtils. The two request
 * methods sign each call with api-version, timestamp and apiSecret headers. They forward either
 * the response text or the exception message to the HttpManager.Callback. download writes the body
 * to destDir/fileName and relays start, progress, completion and failure to the FileCallback.
 */
package com.obnoria.module.update;

import android.content.Context;

import com.obnoria.module.BaseApp;
import com.obnoria.module.update.update_app.HttpManager;
import com.obnoria.module.utils.MD5Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateAppHttpUtil implements HttpManager {
    private Context context;

    public UpdateAppHttpUtil(Context context) {
        this.context = context;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {

        // The same timestamp goes into both the timestamp header and the hash, so the receiver can
        // rebuild apiSecret from the headers. For timestamp 1234 the secret is
        // encode(encode("1234" + comName())), hashed twice.
        long timestamp = System.currentTimeMillis();
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("api-version","1")
                .addHeader("timestamp",timestamp+"")
                .addHeader("apiSecret", MD5Utils.INSTANCE.encode(MD5Utils.INSTANCE.encode(timestamp+""+BaseApp.Companion.getInstance().getKeys().comName())))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the exception message is forwarded, and it can be null for
                        // exceptions built without one.
                        callBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onResponse(response);
                    }
                });


    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {

        // Signed the same way as asyncGet with a fresh timestamp per call; only the request method
        // differs.
        long timestamp = System.currentTimeMillis();
        OkHttpUtils.post()
                .url(url)
                .addHeader("api-version","1")
                .addHeader("timestamp",timestamp+"")
                .addHeader("apiSecret", MD5Utils.INSTANCE.encode(MD5Utils.INSTANCE.encode(timestamp+""+BaseApp.Companion.getInstance().getKeys().comName())))
                .params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onResponse(response);
                    }
                });
    }

    @Override
    public void download(String url, String destDir, String fileName, final FileCallback callback) {

        // Unlike the other two requests, the download carries no signing headers. FileCallBack
        // saves the body under destDir with fileName before onResponse receives the File.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(destDir, fileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                // The super call keeps FileCallBack's own progress handling before the value is
                // passed on.
                super.inProgress(progress, total, id);
                callback.onProgress(progress, total);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(File file, int id) {
                callback.onResponse(file);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                callback.onBefore();
            }
        });
    }
}
