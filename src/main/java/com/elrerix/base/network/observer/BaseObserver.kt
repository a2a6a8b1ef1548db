/*
 * Base RxJava observer for network calls that maps the subscription lifecycle onto IObserver
 * callbacks: onStart triggers onRequestStart, and each onNext or onError first calls onRequestEnd,
 * then onSuccessful or onFailure. Errors are sorted into a type string and a user message, then
 * wrapped in StatusInfo.
 */
package com.elrerix.base.network.observer

import android.accounts.NetworkErrorException

import com.google.gson.JsonParseException
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.exception.ApiException

import io.reactivex.observers.DisposableObserver

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import retrofit2.HttpException

/**
 * 默认Observer
 */
abstract class BaseObserver<T> : DisposableObserver<T>(), IObserver<T> {
    override fun onStart() {
        super.onStart()
        onRequestStart()
    }

    override fun onComplete() {}

    /**
     * onRequestEnd runs before onSuccessful for every emitted item, so a stream with several items
     * ends the request state once per item.
     */
    override fun onNext(t: T) {
        onRequestEnd()
        onSuccessful(t)
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        onRequestEnd()
        var type = "TYPE_UNKNOWN_ERROR"

        val errorMsg: String = if (e is ConnectException
            || e is TimeoutException
            || e is NetworkErrorException
            || e is UnknownHostException
            || e is HttpException
            || e is SocketTimeoutException
        ) {
            type = "TYPE_NETWORK_ERROR"
            "与服务器连接失败"
        } else if (e is JsonParseException) {
            "解析失败"
        }else if (e is ApiException) {
            type = "TYPE_BUSINESS_CODE_ERROR"
            // The server's error body text becomes the message; string() consumes the body, so
            // this handler gets to read it only once.
            e.response.body()!!.string()
        } else {
            "未知错误"
        }
        val info = StatusInfo(type, errorMsg, e)
        onFailure(info)
    }

}
