/*
 * Fragment base that shows messages as short toasts, shows a business error's server text, and
 * keeps one loading dialog created and reused through the shared showLoading and dismissLoading
 * helpers.
 */
@file:Suppress("DEPRECATION")

package com.ye.aiface.common.activity

import android.app.ProgressDialog

import com.elrerix.base.core.mvvm.AbsLifeCycleFragment
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.ye.aiface.widget.SimpleToast

/**
 * 业务Fragment基类：提示消息、加载框和业务错误的统一处理。
 * Subclasses assign mViewModel in initView before calling super.initView().
 */
abstract class BusinessFragment<VM : BaseViewModel> : AbsLifeCycleFragment<VM>() {

    private var mLoadingDialog: ProgressDialog? = null

    override fun showMessage(message: String) {
        SimpleToast.showShort(message)
    }

    override fun showLoadingDialog() {
        // Before attach there is no context to build a dialog on, so the call is skipped.
        val context = context ?: return
        mLoadingDialog = showLoading(mLoadingDialog, context)
    }

    override fun dismissLoadingDialog() {
        dismissLoading(mLoadingDialog)
    }

    /**
     * 业务错误：显示服务端返回的提示
     */
    override fun onBusinessCodeError(errorData: StatusInfo) {
        dismissLoadingDialog()
        showMessage(businessMessage(errorData))
    }

    override fun onDestroyView() {
        dismissLoadingDialog()
        // Dropping the reference makes the next show build a new dialog.
        mLoadingDialog = null
        super.onDestroyView()
    }
}
