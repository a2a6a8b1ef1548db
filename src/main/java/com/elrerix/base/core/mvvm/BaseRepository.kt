/*
 * Base class for repositories that share the single RetrofitFactory instance and collect RxJava
 * subscriptions so that they can be cancelled together through unSubscribe.
 */
package com.elrerix.base.core.mvvm

import com.elrerix.base.network.RetrofitFactory

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * description: BaseRepository
 * <p>
 * 包含关系：
 * BaseRepository Repository（仓库）
 * BaseRepository 引用RetrofitFactory
 */

open class BaseRepository {

    protected var retrofitManager: RetrofitFactory = RetrofitFactory.instance

    /**
     * 管理一个RxJava的Disposable的容器，执行unSubscribe()取消正在执行的任务
     */
    private val mCompositeDisposable = CompositeDisposable()


    /**
     * 管理Rxjava的订阅
     *
     * @param disposable
     */
    protected fun addSubscribe(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }


    /**
     * 处理完成后，解除订阅，防止内存泄漏
     */
    fun unSubscribe() {
        // clear disposes every subscription added so far but leaves the container open, so later
        // addSubscribe calls still work.
        mCompositeDisposable.clear()
    }
}
