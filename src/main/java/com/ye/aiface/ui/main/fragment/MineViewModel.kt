/*
 * Exposes the locally stored user record. isLogin tests whether a record is present, and
 * getUserInfo publishes the record, or null, into userInfoLiveData for the fragment to observe.
 */
package com.ye.aiface.ui.main.fragment

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.ye.aiface.source.entity.response.CustomerVO
import com.ye.aiface.source.repository.CommonRepository

class MineViewModel : BaseViewModel() {
    val userInfoLiveData = MutableLiveData<CustomerVO>()

    private val commonRepository: CommonRepository by lazy { CommonRepository() }
    /**
     * 判断是否登录（本地是否有用户信息）
     */
    fun isLogin(): Boolean{
        return commonRepository.getUserInfo() != null
    }

    fun getUserInfo() {
        // setValue has to be called on the main thread, and a missing record is posted as null.
        userInfoLiveData.value = commonRepository.getUserInfo()
    }
}
