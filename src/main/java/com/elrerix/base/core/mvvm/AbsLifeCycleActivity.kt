/*
 * Base activity that keeps a typed view model and runs the subclass's dataObserver hook from
 * onCreate.
 */
package com.elrerix.base.core.mvvm

import android.os.Bundle

import com.elrerix.base.core.BaseActivity

/**
 *@description: 配合ViewModel, LiveData 生命周期变化观察分发
 */
abstract class AbsLifeCycleActivity<T : BaseViewModel> : BaseActivity() {

    /**
     * Never assigned here, so a subclass must set it before reading it, or Kotlin throws.
     */
    protected lateinit var mViewModel: T

    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataObserver()
    }

    abstract fun dataObserver(): Unit


}
