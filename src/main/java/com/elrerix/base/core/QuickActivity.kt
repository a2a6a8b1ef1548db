/*
 * Puts a StatusLayout around part of the activity's layout so loading, empty, error and content
 * pages can be swapped there, and retries by calling loadData. setContentView chooses where the
 * wrapper goes: around the view with id content if one exists, else around the root child at
 * statusLayoutInjectChildViewByIndex, else around the whole layout. The show methods then drive
 * that wrapper, and the content and error ones also call dismissLoadingDialog.
 */
package com.elrerix.base.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrerix.base.R
import com.elrerix.base.core.mvvm.AbsLifeCycleActivity
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.ye.widget.StatusLayout

abstract class QuickActivity<T : BaseViewModel> : AbsLifeCycleActivity<T>(),
        StatusLayout.OnRetryListener,
        OnRefreshLoadMoreListener {
    private var mStatusLayout: StatusLayout? = null

    /**
     * 要注入StatusLayout的子View在根布局中的索引，-1表示不按索引注入
     */
    private var mStatusLayoutScopeInjectChildViewByIndex = -1

    /**
     * This value is read only inside setContentView, so it has to be set before that call to have
     * any effect.
     */
    var statusLayoutInjectChildViewByIndex: Int
        get() = mStatusLayoutScopeInjectChildViewByIndex
        set(index) {
            mStatusLayoutScopeInjectChildViewByIndex = index
        }

    override fun setContentView(layoutResID: Int) {
        val view = layoutInflater.inflate(layoutResID, null) as ViewGroup
        // The view with id content may sit at any depth; it is wrapped where it stands.
        val content = view.findViewById<View>(R.id.content)
        //根据布局文件实例化
        mStatusLayout = LayoutInflater.from(this).inflate(R.layout.activity_quick, null) as StatusLayout
        mStatusLayout!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // 设置点击重试的监听
        mStatusLayout!!.setOnRetryListener(this)
        if (content != null) {
            setContentView(view)
            replaceView(content)
        } else {
            // Example: with index 1 and no content view, the root's second child is wrapped and
            // the other children stay where they are.
            if (statusLayoutInjectChildViewByIndex != -1) {
                setContentView(view)
                val childView = view.getChildAt(statusLayoutInjectChildViewByIndex)
                replaceView(childView)
            } else {
                // Here the StatusLayout itself becomes the content view, and the whole inflated
                // layout goes inside it.
                setContentView(mStatusLayout)
                mStatusLayout!!.addView(view)
            }
        }
    }

    /**
     * 用StatusLayout包裹content并放回根布局
     */
    private fun replaceView(content: View) {
        // Removal must come first, because a view that still has a parent cannot be added
        // elsewhere. The status layout takes content's place in content's own parent.
        val parent = content.parent as ViewGroup
        // Example: if content is child 2 of its parent, the StatusLayout is inserted back at index
        // 2, which keeps the sibling order.
        val index = parent.indexOfChild(content)
        parent.removeView(content)
        mStatusLayout!!.addView(content)
        parent.addView(mStatusLayout, index)
    }

    override fun showLoadingView() {
        mStatusLayout?.showLoading()
    }

    override fun showEmptyDataView() {
        mStatusLayout?.showEmpty()
    }

    override fun showContentView() {
        if (mStatusLayout != null) {
            mStatusLayout!!.showContent()
        }
        dismissLoadingDialog()
    }

    override fun showErrorView(errorData: StatusInfo) {
        if (mStatusLayout != null) {
            // Only the code TYPE_NETWORK_ERROR picks the network page; any other code gets the
            // load-error page.
            if (errorData.code == "TYPE_NETWORK_ERROR")
                mStatusLayout!!.showNetworkError()
            else
                mStatusLayout!!.showLoadError()
        }
        dismissLoadingDialog()
    }

    override fun showLoadingDialog() {}
    override fun dismissLoadingDialog() {}

    override fun showMessage(message: String) {}

    /**
     * 点击重试，重新加载数据
     */
    override fun onRetry() {
        loadData()
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }


}
