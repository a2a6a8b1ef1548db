/*
 * Validates and submits a new user name: empty input only raises a message, otherwise the
 * repository request runs on io and reports on the main thread through a BaseObserver that drives
 * the loading status. On success the locally stored user info gets the new name before
 * updateLiveData fires, so later getUserName calls return it.
 */
package com.ye.aiface.ui.mine.update

import androidx.lifecycle.MutableLiveData

import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.repository.CommonRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UpdateNameViewModel : BaseViewModel() {

    private val commonRepository = CommonRepository()

    val updateLiveData = MutableLiveData<Boolean>()

    fun updateUserName(name: String) {
        // Checked after the caller's trim, so spaces-only input stops here.
        if (name.isEmpty()) {
            statusData.value = StatusInfo("TYPE_ACTION_MESSAGE", "请输入用户名")
            return
        }
        val observer = object : BaseObserver<BaseResponse<Boolean>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            // Storing the name here, not before the request, leaves local user info unchanged when
            // the request fails.
            override fun onSuccessful(data: BaseResponse<Boolean>?) {
                val userInfo = commonRepository.getUserInfo()!!
                userInfo.name = name
                commonRepository.setUserInfo(userInfo)
                updateLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }

        }
        commonRepository.updateUserName(name, commonRepository.getUserInfo()!!.id.toLong())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    fun getUserName(): String? {
        return commonRepository.getUserInfo()!!.name
    }

}
