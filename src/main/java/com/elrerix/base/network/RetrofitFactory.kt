/*
 * Builds one app-wide Retrofit client when the companion is initialized and hands out API service
 * proxies from it. The OkHttp client underneath retries on connection failure, applies 15-second
 * timeouts and runs two custom interceptors. Retrofit parses responses with Gson and can return
 * RxJava 2 types. Services are cached by class name, so repeated requests for the same interface
 * return the same proxy.
 */
package com.elrerix.base.network

import com.elrerix.base.constants.HttpConfig
import com.elrerix.base.network.interceptor.BusinessInterceptor
import com.elrerix.base.network.interceptor.DefaultInterceptor

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * description: RetrofitFactory
 * <p>
 * 创建和构建Retrofit的类的，并实现Retrofit的单例
 */
class RetrofitFactory private constructor() {

    companion object {
        val instance = RetrofitFactory()
    }
     //retrofit 对象
    private val mRetrofit: Retrofit

    //ApiService集合
    private var mRetrofitServiceCache: HashMap<String, Any> = HashMap()

    private val retrofit: Retrofit get() = mRetrofit

    init {
        val builder = OkHttpClient().newBuilder()
        builder.run {
            retryOnConnectionFailure(true)
            // 15 * 1000 ms is 15 seconds, the same value used for connect, read and write.
            connectTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
            readTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
            writeTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
            // Application interceptors run in the order added, so DefaultInterceptor sees each
            // request before BusinessInterceptor.
            addInterceptor(DefaultInterceptor())
            addInterceptor(BusinessInterceptor())
        }

        mRetrofit = Retrofit.Builder()
            .baseUrl(HttpConfig.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(builder.build())
            .build()
    }



    /**
     * 获取ApiService , 使用了缓存, 减少对象创建步骤
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> obtainRetrofitService(serviceClass: Class<T>): T {
        // The lookup key is the fully qualified class name, and a miss creates the proxy with
        // retrofit.create and stores it.
        var t = mRetrofitServiceCache[serviceClass.name] as T?
        if (t == null) {
            t = retrofit.create(serviceClass)
            mRetrofitServiceCache[serviceClass.name] = t as Any
        }
        return t!!
    }

}
