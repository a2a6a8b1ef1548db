package com.elrerix.base.network.interceptor

import com.alibaba.fastjson.JSON
import com.elrerix.base.network.exception.ApiException
import com.elrerix.base.tools.ContextUtil
import com.elrerix.base.tools.SharedPreferenceHelper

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

fun getUUID(): String? {
    // With the empty default, a missing key reads as null, not as an empty string.
    val uuid = SharedPreferenceHelper.getObjectValue(ContextUtil.getApplication(), "SP_UUID")
    if (uuid != null) {
        return JSON.parseObject(uuid as String, String::class.java)
    }
    return null
}
