package com.elrerix.base.network.observer

import com.elrerix.base.core.mvvm.StatusInfo

interface IObserver<T> {
    /**
     * 请求开始
     */
    fun onRequestStart()

    /**
     * BaseObserver calls this before each onSuccessful and before onFailure.
     */
    fun onRequestEnd()
    /**
     * 请求成功
     * @param data 返回实体
     */
    fun onSuccessful(data: T?)

    /**
     * 请求失败
     * @param failureInfo 错误信息
     */
    fun onFailure(failureInfo: StatusInfo)
}
