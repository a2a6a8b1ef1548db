/*
 * Fixes the startup order for subclass screens: onCreate runs initParameters before the
 * framework's own onCreate, then sets the layout from getLayoutId, then calls initView and
 * initData, whose default calls loadData. Rx subscriptions passed to attachSubscribe are held in
 * one composite and cleared when the activity is destroyed.
 */
package com.elrerix.base.core

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.elrerix.base.core.mvvm.BaseView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * description：通用基类Activity
 */
abstract class BaseActivity : FragmentActivity(), BaseView {
    private val mCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate and setContentView, so overrides must not touch views
        // here.
        initParameters()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    /**
     * 初始化数据
     */
    open fun initData() {
        loadData()
    }

    /**
     * 加载数据
     */
    open fun loadData() {
    }

    /**
     * 添加订阅
     */
    fun attachSubscribe(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    fun detachSubscribe() {
        // clear() disposes every held subscription but leaves the container usable, so
        // attachSubscribe still works afterwards.
        mCompositeDisposable.clear()
    }

    /**
     * Subscriptions are released when the screen is destroyed, so work attached in initData still
     * arrives after a pause.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清空观察者
        detachSubscribe()
    }

    /**
     * 设置布局资源
     *
     * @return 布局
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化参数，在setContentView之前
     */
    open fun initParameters() {

    }

    /**
     * 初始化Views，在setContentView之后
     */
    abstract fun initView()

    companion object {
        val DATA_KEY_1 = "DATA_KEY_1"
        val DATA_KEY_2 = "DATA_KEY_2"
    }
}
