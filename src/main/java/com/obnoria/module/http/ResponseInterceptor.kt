/*
 * Acts on each response that passes through the client: status 401 or 441 erases every appTag
 * preference, including the saved token, and broadcasts the matching CMD action.
 */
package com.obnoria.module.http

import android.content.Intent

import com.blankj.utilcode.util.LogUtils
import com.obnoria.module.BaseApp
import com.obnoria.module.utils.CMD

import okhttp3.Interceptor
import okhttp3.Response

internal object ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val response = chain.proceed(chain.request())
            if (response.code() == 401) {
                ShareUtils.clearAll(BaseApp.instance)
                LogUtils.e("===401====")
                BaseApp.instance.sendBroadcast(Intent(CMD.ACTION_HTTP_401))
            } else if (response.code() == 441) {
                ShareUtils.clearAll(BaseApp.instance)
                LogUtils.e("===401====")
                BaseApp.instance.sendBroadcast(Intent(CMD.ACTION_HTTP_441))
            }
            return response.newBuilder()
                .header("Cache-Control", "public, max-age=604800")
                .removeHeader("Pragma")
                .build()
        } catch (e: Exception) {
            // The failure reaches onError as it is, so a timeout, a refused connection and an
            // unknown host each get their own message.
            throw e
        }
    }
}
