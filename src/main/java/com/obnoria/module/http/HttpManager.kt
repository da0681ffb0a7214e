/*
 * Builds one OkHttpClient per HttpManager whose requests gain any shared headers, an api-version,
 * a timestamp, a hash header and the saved token before they go out. A request is shaped first by
 * requestInterceptor, then passes ResponseInterceptor, which reacts to 401 and 441 codes, and then
 * the logging interceptor, which is set to log nothing. Offline requests ask only for cached
 * answers, kept in a 10 MiB cache under FileUtils.jsonCacheDir.
 */
package com.obnoria.module.http

import com.blankj.utilcode.util.NetworkUtils
import com.obnoria.module.BaseApp
import com.obnoria.module.enumer.Constance
import com.obnoria.module.utils.FileUtils
import com.obnoria.module.utils.MD5Utils

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

open class HttpManager {
    var headers: Headers? = null

    /**
     * Read once, while httpClient is built during construction, so a later change does not alter
     * the client's 30-second connect, read and write limits.
     */
    var timeout = 30L

    private val requestInterceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            if (headers != null) {
                // Each shared header is set beside the headers that the request carries itself.
                (0 until headers!!.size()).forEach { builder.header(headers!!.name(it), headers!!.value(it)) }
            }
            builder.addHeader("api-version", "1")
            // One timestamp feeds both its header and the hash, so the two agree; if keys is null
            // the string template inserts the text null.
            val timestamp = System.currentTimeMillis()
            builder.addHeader("timestamp", timestamp.toString())
            builder.addHeader(
                "apiSecret",
                MD5Utils.encode(MD5Utils.encode("$timestamp${BaseApp.instance.keys?.comName()}"))
            )
            // The header name is BaseApp's tokenHeader. The value is the saved token, or an empty
            // string when none is saved.
            builder.addHeader(
                BaseApp.instance.tokenHeader,
                ShareUtils.getContent(
                    BaseApp.instance,
                    Constance.TOKEN.v2,""
                )
            )

            // Offline, only-if-cached makes OkHttp answer from the cache, accepting entries up to
            // 604800 seconds (7 days) stale, instead of using the network.
            return chain.proceed(
                if (!NetworkUtils.isAvailable()) {
                    builder
                        .header("Cache-Control", "public, only-if-cached, max-stale=604800")
                        .build()
                } else {
                    builder.build()
                }
            )
        }
    }
    private val responseInterceptor = ResponseInterceptor
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(requestInterceptor)
        .addInterceptor(responseInterceptor)
        .cache(Cache(File(FileUtils.jsonCacheDir), 10 * 1024 * 1024L))
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
        .connectTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)
        .writeTimeout(timeout, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

}
