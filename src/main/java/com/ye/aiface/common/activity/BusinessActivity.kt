@file:Suppress("DEPRECATION")

package com.ye.aiface.common.activity

import android.app.ProgressDialog
import android.content.Context

import com.elrerix.base.core.QuickActivity
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.alibaba.fastjson.JSON
import com.ye.aiface.source.entity.response.ErrorMessageInfo
import com.ye.aiface.widget.SimpleToast

/**
 * 业务Activity基类：提示消息、加载框和业务错误的统一处理。
 * Subclasses assign mViewModel themselves in initView, which runs before dataObserver.
 */
abstract class BusinessActivity<VM : BaseViewModel> : QuickActivity<VM>() {

    private var mLoadingDialog: ProgressDialog? = null

    override fun showMessage(message: String) {
        SimpleToast.showShort(message)
    }

    override fun showLoadingDialog() {
        if (!isFinishing) {
            mLoadingDialog = showLoading(mLoadingDialog, this)
        }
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

    override fun onDestroy() {
        dismissLoadingDialog()
        super.onDestroy()
    }
}

/**
 * Shows the loading dialog, first creating it on context when there is none yet; returns the
 * dialog to keep for the next call.
 */
internal fun showLoading(dialog: ProgressDialog?, context: Context): ProgressDialog {
    val loading = dialog ?: ProgressDialog(context).also { it.setMessage("加载中...") }
    if (!loading.isShowing) {
        loading.show()
    }
    return loading
}

internal fun dismissLoading(dialog: ProgressDialog?) {
    if (dialog != null && dialog.isShowing) {
        dialog.dismiss()
    }
}

/**
 * The text of a business error: its message is the server's {error, message} body; a body that is
 * not that JSON is shown as it is.
 */
internal fun businessMessage(errorData: StatusInfo): String = try {
    JSON.parseObject(errorData.message, ErrorMessageInfo::class.java)?.message ?: errorData.message
} catch (e: Exception) {
    errorData.message
}
