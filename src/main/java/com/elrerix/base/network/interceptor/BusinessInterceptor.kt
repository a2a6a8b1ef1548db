/*
 * OkHttp interceptor that rebuilds each outgoing request and stamps it with fixed app version and
 * channel headers before handing it down the chain.
 */
package com.elrerix.base.network.interceptor

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 业务拦截器
 */
class BusinessInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val base = chain.request().url().newBuilder().build()
        val request = chain.request().newBuilder();
        request.url(base)
        val versionName = "1.0.6"
        val versionCode = 10
        val channel = "android"
        request.addHeader("versionName", versionName)
        request.addHeader("versionCode", versionCode.toString())
        // The same versionCode is sent under a second header name; addHeader appends, so any
        // existing header with these names stays alongside.
        request.addHeader("version", versionCode.toString())
        request.addHeader("channel", channel)

        return chain.proceed(request.build())
    }
}
