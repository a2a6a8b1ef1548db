/*
 * Passes consent reads and writes to a CommonRepository that is created lazily on first use.
 */
package com.ye.aiface.ui

import com.elrerix.base.core.mvvm.BaseViewModel
import com.ye.aiface.source.repository.CommonRepository

class SplashViewModel : BaseViewModel() {

    private val commonRepository: CommonRepository by lazy {
        CommonRepository()
    }

    fun isAgreeAgreement(): Boolean {
        return commonRepository.isAgreeAgreement()
    }

    fun agreeAgreement() {
        commonRepository.agreeAgreement()
    }
}
