/*
 * Fragment counterpart that keeps a typed view model and has initView delegate to the subclass's
 * dataObserver hook.
 */
package com.elrerix.base.core.mvvm

import com.elrerix.base.core.BaseFragment

/**
 *@description: 配合ViewModel, LiveData 生命周期变化观察分发
 */
abstract class AbsLifeCycleFragment<T : BaseViewModel> : BaseFragment() {

    protected lateinit var mViewModel: T

    override fun initView() {
        dataObserver()
    }

    abstract fun dataObserver()
}
