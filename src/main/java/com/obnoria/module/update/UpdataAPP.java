/*
 * Checks a server address for a newer app version and, when one exists, opens the update dialog.
 * updataApp builds an UpdateAppManager around an UpdateAppHttpUtil transport. It then hands
 * checkNewApp a callback that decides what the user sees: a dialog for a new version, or a log
 * line otherwise.
 */
package com.obnoria.module.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.obnoria.module.http.HttpUrl;
import com.obnoria.module.update.update_app.UpdateAppBean;
import com.obnoria.module.update.update_app.UpdateAppManager;
import com.obnoria.module.update.update_app.UpdateCallback;

import java.util.HashMap;

public class UpdataAPP {
    public static void updataApp(Context context,String updateUrl){

        // A null or empty address skips the check entirely, so no manager is built and no request
        // is sent.
        if(TextUtils.isEmpty(updateUrl))return;

        HashMap<String,String>params=new HashMap<>();
        // The context is cast to Activity, so callers must pass an Activity or the cast throws.
        // params stays empty, so the check sends only what HttpUrl.Companion.local builds from
        // updateUrl.
        final UpdateAppManager updateAppManager = new UpdateAppManager.Builder()
                //当前Activity
                .setActivity((Activity) context)
                .setPost(false)
                .setHttpManager(new UpdateAppHttpUtil(context))
                //更新地址
                .setUpdateUrl(HttpUrl.Companion.local(updateUrl))
                .setParams(params)
                .build();

        //检测是否有新版本
        updateAppManager.checkNewApp(new UpdateCallback() {
            /**
             * 有新版本
             *
             * @param updateApp        新版本信息
             * @param updateAppManager2 app更新管理器
             */
            @Override
            public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager2) {

                updateAppManager2.showDialogFragment();
            }

            /**
             * 网络请求之前
             */
            @Override
            public void onBefore() {

            }

            /**
             * 网路请求之后
             */
            @Override
            public void onAfter() {

            }

            @Override
            protected void noNewApp(String error) {
                super.noNewApp(error);
                LogUtils.e("====app更新="+error);
            }
        });
    }
}
