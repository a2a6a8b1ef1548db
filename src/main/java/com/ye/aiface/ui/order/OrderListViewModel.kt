/*
 * Loads the order list from CommonRepository, reporting progress through statusData and the list
 * through orderLiveData. Each getOrderList call builds a new observer. The request runs on the io
 * scheduler and its callbacks arrive on the main thread, which is why LiveData values are set
 * directly rather than posted. The observer sends a loading status when the request starts and a
 * loaded status when it ends. On success it sends either an empty status or a content status with
 * the list, and on failure it sends the failure's code and message. Every observer is also handed
 * to addSubscribe.
 */
package com.ye.aiface.ui.order

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.order.OrderDetailInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderListViewModel : BaseViewModel(){
    private val commonRepository = CommonRepository()

    /**
     * Created on first access and reused by every later call.
     */
    val orderLiveData by lazy { MutableLiveData<List<OrderDetailInfo>>() }
    fun getOrderList(){
        val observer = object : BaseObserver<BaseResponse<List<OrderDetailInfo>>>(){
            override fun onSuccessful(data: BaseResponse<List<OrderDetailInfo>>?) {
                // An empty list switches the page to its empty state instead of showing the list
                if (data!!.data.isEmpty()){
                    statusData.value = StatusInfo("TYPE_EMPTY_DATA")
                }else{
                    // The list comes back into view after an earlier empty or error state.
                    statusData.value = StatusInfo("TYPE_ACTION_CONTENT_VIEW")
                    orderLiveData.value = data.data
                }
            }

            override fun onRequestStart() {
                statusData.value =
                    StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value =
                    StatusInfo("TYPE_ACTION_LOADED")
            }


            override fun onFailure(failureInfo: StatusInfo) {
                // A new StatusInfo is built that carries only the code and message from the
                // failure.
                statusData.value = StatusInfo(code = failureInfo.code, message = failureInfo.message)
            }

        }

        commonRepository.getOrderList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

}
