@file:Suppress("DEPRECATION")

package com.ye.aiface.common.activity

import android.app.ProgressDialog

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
        if (isFinishing) {
            return
        }
        val dialog = mLoadingDialog ?: ProgressDialog(this).also {
            it.setMessage("加载中...")
            mLoadingDialog = it
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    override fun dismissLoadingDialog() {
        mLoadingDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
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
 * The text of a business error: its message is the server's {error, message} body; a body that is
 * not that JSON is shown as it is.
 */
internal fun businessMessage(errorData: StatusInfo): String = try {
    JSON.parseObject(errorData.message, ErrorMessageInfo::class.java)?.message ?: errorData.message
} catch (e: Exception) {
    errorData.message
}
