/*
 * Wraps each subclass layout in a StatusLayout so loading, empty, error and content states can be
 * switched over the same page, and adds a lazy load hook. onCreateView builds the wrapper once,
 * and onActivityCreated then runs initView and initData. lazyLoad runs there on the first visible
 * pass, or later from setUserVisibleHint once the view exists. Subscriptions from attachSubscribe
 * are cleared together with the view.
 */
package com.elrerix.base.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elrerix.base.R
import com.elrerix.base.core.mvvm.BaseView
import com.elrerix.base.core.mvvm.StatusInfo
import com.ye.widget.StatusLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * description：通用基类Fragment
 */
@Suppress("DEPRECATION")
abstract class BaseFragment : Fragment(), BaseView, StatusLayout.OnRetryListener {
    private val mCompositeDisposable = CompositeDisposable()
    private var mStatusLayout: StatusLayout? = null
    /**
     * Fragment View 是否被创建
     */
    private var isViewCreated: Boolean = false
    /**
     * This is set in onCreate and cleared by the first lazyLoad from onActivityCreated, so that
     * path loads at most once for a fragment instance.
     */
    private var isFirstVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstVisible = true
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        //初始化自定义的带状态多布局的根布局
        if (mStatusLayout == null) {
            // The layout is inflated without a parent, so layout params from its root tag are not
            // applied; the StatusLayout is given MATCH_PARENT params by hand below.
            val view = inflater.inflate(getLayoutId(), null) as ViewGroup
            //根据布局文件实例化
            mStatusLayout = LayoutInflater.from(context)
                    .inflate(R.layout.activity_quick, null) as StatusLayout
            mStatusLayout!!.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            mStatusLayout!!.addView(view)
            // 点击重试的监听
            mStatusLayout!!.setOnRetryListener(this)
        }
        // On later calls the same StatusLayout is returned without inflating again.
        return mStatusLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        // Example: a fragment shown directly has userVisibleHint true, so lazyLoad runs here once.
        // A pager page that is not yet selected skips this and loads from setUserVisibleHint when
        // it is selected.
        if (userVisibleHint && isFirstVisible) {
            isFirstVisible = false
            lazyLoad()
        }
    }

    /**
     * 监听当前显示和隐藏情况
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isViewCreated keeps this from running before onViewCreated. Unlike the path above, it
        // fires on every change to visible, so lazyLoad can run again each time the page is shown.
        if (isVisibleToUser && isViewCreated) {
            lazyLoad()
        }
    }

    /**
     * 初始化数据
     */
    open fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        isViewCreated = false
    }

    /**
     * 可见时加载数据
     */
    open fun lazyLoad() {

    }

    /**
     * 添加订阅
     */
    fun attachSubscribe(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    fun detachSubscribe() {
        mCompositeDisposable.clear()
    }

    /**
     * Subscriptions are released with the view; initData attaches its work again when a new view
     * is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 清空观察者
        detachSubscribe()
    }

    /**
     * 点击重试：回到内容页
     */
    override fun onRetry() {
        showContentView()
    }

    /**
     * 设置布局资源
     *
     * @return 布局
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化Views
     */
    abstract fun initView()

    override fun showLoadingView() {
        if (mStatusLayout != null) {
            mStatusLayout!!.showLoading()
        }
    }

    override fun showEmptyDataView() {
        if (mStatusLayout != null) {
            mStatusLayout!!.showEmpty()
        }
    }

    override fun showContentView() {
        if (mStatusLayout != null) {
            mStatusLayout!!.showContent()
        }
    }

    /**
     * errorData is not read, so every error shows the same load-error page.
     */
    override fun showErrorView(errorData: StatusInfo) {
        if (mStatusLayout != null) {
            mStatusLayout!!.showLoadError()
        }
    }

    override fun showLoadingDialog() {

    }

    override fun dismissLoadingDialog() {

    }
}
