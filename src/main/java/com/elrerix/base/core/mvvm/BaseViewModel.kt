/*
 * View model base that publishes screen status through statusData and tracks RxJava subscriptions,
 * disposing all of them once the view model is cleared.
 */
package com.elrerix.base.core.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 *@description: This is desc of BaseViewModel, 带网络请求处理的 VM
 */
open class BaseViewModel : ViewModel() {

    val statusData: MutableLiveData<StatusInfo> = MutableLiveData()

    /**
     * 管理一个RxJava的Disposable的容器，执行unSubscribe()取消正在执行的任务
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * 管理Rxjava的订阅
     *
     * @param disposable
     */
    protected fun addSubscribe(disposable: Disposable) = disposable.also {
        // also returns the same disposable, so a caller can register it and keep it in one
        // expression.
        mCompositeDisposable.add(it)
    }


    /**
     * 处理完成后，解除订阅，防止内存泄漏
     */
    protected fun unSubscribe() {
        mCompositeDisposable.clear()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing pending work here keeps its callbacks from running against a cleared view
        // model.
        unSubscribe()
    }
}
