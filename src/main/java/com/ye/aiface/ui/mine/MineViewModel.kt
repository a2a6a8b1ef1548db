/*
 * Loads the current customer profile. It first emits the locally cached copy, then refreshes it
 * from the network. The request runs on the io scheduler, and results arrive on the main thread,
 * where LiveData.value may be set. A successful response is stored back in the repository and
 * emitted again. Loading, loaded and failure states go through statusData.
 */
package com.ye.aiface.ui.mine

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.CustomerVO
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MineViewModel : BaseViewModel() {
    val userInfoLiveData = MutableLiveData<CustomerVO>()

    private val commonRepository = CommonRepository()

    fun getUserInfo() {
        // The cached value reaches observers at once, before the request completes.
        userInfoLiveData.value = commonRepository.getUserInfo()
        val observer = object : BaseObserver<BaseResponse<CustomerVO>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<CustomerVO>?) {
                // The response body and its data must both be non-null here.
                commonRepository.setUserInfo(data!!.data!!)
                userInfoLiveData.value = data.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(
                    failureInfo.code,
                    failureInfo.message
                )
            }
        }
        // The customer id comes from the cached user, so one must be stored before this call.
        commonRepository.getCustomerInfo(commonRepository.getUserInfo()!!.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                observer
            )
        // Passed to addSubscribe so the base view model holds the subscription.
        addSubscribe(observer)
    }
}
