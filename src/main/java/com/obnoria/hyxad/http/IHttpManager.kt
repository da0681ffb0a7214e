/*
 * Builds one Retrofit-generated IHttpService when the object initialises, with Gson for bodies,
 * RxJava2 Observables for results and the inherited httpClient. Each request overload first
 * overwrites the shared headers field, then returns that same service.
 */
package com.obnoria.hyxad.http

import com.obnoria.module.http.HttpManager
import com.obnoria.module.http.HttpUrl

import okhttp3.Headers

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object IHttpManager : HttpManager() {

    val retrofit: IHttpService = Retrofit.Builder()
        .baseUrl(HttpUrl.local(IHttpUrl.BASEURL))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(httpClient)
        .build()
        .create(IHttpService::class.java)

    fun request(): IHttpService {
        // Clears any headers left by an earlier request(header) call.
        headers = null
        return retrofit
    }

    fun request(header: HashMap<String, String>): IHttpService {
        headers = Headers.of(header)
        return retrofit
    }
}
