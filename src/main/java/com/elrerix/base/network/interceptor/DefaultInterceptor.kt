package com.elrerix.base.network.interceptor

import com.elrerix.base.network.exception.ApiException

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 默认拦截器
 */
class DefaultInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder().build()
        val response = chain.proceed(newRequest)
        // Any status outside 200-299 becomes an ApiException. The error body is read into memory
        // here, so BaseObserver can still read it after the call is disposed (as a polling flatMap
        // does when one request fails).
        if (!response.isSuccessful()) {
            val message = response.message()
            val body = response.body()!!
            throw ApiException(message,response.newBuilder().body(ResponseBody.create(body.contentType(), body.string())).build())
        }
        return response
    }

}
