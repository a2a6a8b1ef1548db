/*
 * Turns each StatusInfo delivered by a LiveData into the matching BaseView call, chosen by the
 * code string.
 */
package com.elrerix.base.core.mvvm

import androidx.lifecycle.Observer

class StatusObserver(private val baseView: BaseView) :
    Observer<StatusInfo> {

    override fun onChanged(statusInfo: StatusInfo) {

        // Codes must match these strings exactly, and any other code is ignored. Network and
        // unknown errors both go to showErrorView, which receives the whole StatusInfo.
        when (statusInfo.code) {
            "TYPE_ACTION_LOADING_DIALOG" -> baseView.showLoadingDialog()

            "TYPE_ACTION_LOADED" -> baseView.dismissLoadingDialog()

            "TYPE_ACTION_LOADING_VIEW" -> baseView.showLoadingView()

            "TYPE_ACTION_CONTENT_VIEW" -> baseView.showContentView()

            "TYPE_EMPTY_DATA" -> baseView.showEmptyDataView()

            "TYPE_NETWORK_ERROR" -> baseView.showErrorView(statusInfo)

            "TYPE_UNKNOWN_ERROR" -> baseView.showErrorView(statusInfo)

            "TYPE_BUSINESS_CODE_ERROR" -> baseView.onBusinessCodeError(statusInfo)

            "TYPE_ACTION_MESSAGE" -> baseView.showMessage(statusInfo.message)

            else -> {
            }
        }
    }
}
