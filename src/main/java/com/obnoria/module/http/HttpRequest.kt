/*
 * Subscribes any Observable to a MyObservableSubscriber, doing the work on the io scheduler and
 * delivering results on the Android main thread.
 */
package com.obnoria.module.http

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * RxJava 通用处理
 */
class HttpRequest<in T> {

    /**
     * The casts let any observable pair with any subscriber, so a type mismatch surfaces only when
     * onNext runs; the last observeOn decides the delivery thread.
     */
    @Suppress("UNCHECKED_CAST")
    fun send(observable: Observable<*>, subscriber: MyObservableSubscriber<*>) {
        (observable as Observable<Any?>).compose { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSubscribe {

                }
                .observeOn(AndroidSchedulers.mainThread())
        }.subscribe(subscriber as MyObservableSubscriber<Any?>)
    }

}

/**
 * HttpRequest() without a type argument: the subscriber alone says what it reads.
 */
fun HttpRequest(): HttpRequest<Any?> = HttpRequest<Any?>()
