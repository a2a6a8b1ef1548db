package com.elrerix.base.network

import com.elrerix.base.tools.LogPrinter

import okhttp3.logging.HttpLoggingInterceptor

/**
 * Sends every OkHttp logging line to LogPrinter.d under the HttpLoggingInterceptor tag.
 */
internal object RetrofitHttpLogger : HttpLoggingInterceptor.Logger {
    override  fun log(message: String) {
        LogPrinter.d("HttpLoggingInterceptor", message)
    }
}
