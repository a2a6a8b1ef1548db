package com.elrerix.base.core.mvvm

/**
 *@description: This is desc of BaseView, 提供一系列的 view 操作行为
 */
interface BaseView {

    fun showMessage(message: String)

    fun dismissLoadingDialog()

    fun showLoadingDialog()

    fun onBusinessCodeError(errorData: StatusInfo)

    //根据页面需求一般有加载，错误，空态，内容
    fun showEmptyDataView()

    fun showLoadingView()

    /**
     * Gets the whole StatusInfo so it can read code, message and exception.
     */
    fun showErrorView(errorData: StatusInfo)

    fun showContentView()
}
