/*
 * Loads the customer-service contact list through CommonRepository and exposes it as LiveData.
 * Each getService call builds a new BaseObserver that reports loading and loaded states through
 * statusData, turns failures into a status, and posts the list to serviceInfoLiveData. The request
 * runs on the IO scheduler and delivers on the main thread, which is why the callbacks can assign
 * LiveData values directly.
 */
package com.ye.aiface.ui.customer

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.ServiceInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContactUsViewModel : BaseViewModel(){

    private val commonRepository = CommonRepository()

    val serviceInfoLiveData = MutableLiveData<List<ServiceInfo>>()

    fun getService(){
        val observer = object : BaseObserver<BaseResponse<List<ServiceInfo>>>() {

            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<List<ServiceInfo>>?) {
                // data!! throws on a null response; the inner list is posted as it is.
                serviceInfoLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                // Both the failure code and the message are copied into the new StatusInfo.
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }
        commonRepository.getService()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        // The observer is handed to addSubscribe after subscribing, so BaseViewModel holds each
        // running request.
        addSubscribe(observer)

    }

}
