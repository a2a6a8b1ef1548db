package com.elrerix.base.network.interceptor

import com.elrerix.base.network.exception.ApiException

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 默认拦截器
 */
class DefaultInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder().build()
        val response = chain.proceed(newRequest)
        // Any status outside 200-299 becomes an ApiException. The response body is left unread for
        // BaseObserver.
        if (!response.isSuccessful()) {
            val message = response.message()
            throw ApiException(message,response)
        }
        return response
    }

}
