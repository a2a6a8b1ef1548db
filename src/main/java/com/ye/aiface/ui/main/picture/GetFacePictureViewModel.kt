/*
 * Wraps two CommonRepository requests: the fee for creating a forecast, and creating the order for
 * that fee. Each request builds a BaseObserver that sets statusData to a loading-dialog status at
 * the start and a loaded status at the end. On success it publishes the payload into its own
 * LiveData, and on failure it copies the failure's code and message into statusData. Work runs on
 * the io scheduler and results arrive on the main thread, which is where setValue must be called.
 * Each observer is then passed to addSubscribe.
 */
package com.ye.aiface.ui.main.picture

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetFacePictureViewModel : BaseViewModel() {
    var payMoneyLiveData = MutableLiveData<Float>()
    val orderInfoLiveData = MutableLiveData<OrderInfo>()

    private var mCommonRepository: CommonRepository = CommonRepository()
    /**
     * The fee is typed Float?, so payMoneyLiveData can receive null.
     */
    fun getCreateForecastFee() {
        val baseObserver: BaseObserver<BaseResponse<Float?>> =
            object : BaseObserver<BaseResponse<Float?>>() {
                public override fun onRequestStart() {
                    // The GetFacePictureActivity's StatusObserver receives this status string
                    // through statusData.
                    statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG"))
                }

                public override fun onRequestEnd() {
                    statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
                }

                override fun onSuccessful(data: BaseResponse<Float?>?) {
                    payMoneyLiveData.value = data!!.data
                }

                // A new StatusInfo is built from just the code and the message of the failure.
                override fun onFailure(failureInfo: StatusInfo) {
                    statusData.setValue(StatusInfo(failureInfo.code, failureInfo.message))
                }
            }

        // subscribeOn moves the request off the main thread, and observeOn brings the callbacks
        // back to it for the LiveData writes.
        mCommonRepository.getCreateForecastFee().subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseObserver)
        // The observer is handed to addSubscribe after it has been subscribed.
        addSubscribe(baseObserver)
    }

    /**
     * Follows the same observer pattern as the fee request, but posts the returned OrderInfo into
     * orderInfoLiveData.
     */
    fun createForecastFeeOrder() {
        val baseObserver: BaseObserver<BaseResponse<OrderInfo>> =
                object : BaseObserver<BaseResponse<OrderInfo>>() {
                    public override fun onRequestStart() {
                        statusData.setValue(StatusInfo("TYPE_ACTION_LOADING_DIALOG"))
                    }
                    public override fun onRequestEnd() {
                        statusData.setValue(StatusInfo("TYPE_ACTION_LOADED"))
                    }

                    override fun onSuccessful(data: BaseResponse<OrderInfo>?) {
                        orderInfoLiveData.value = data!!.data
                    }

                    override fun onFailure(failureInfo: StatusInfo) {
                        statusData.setValue(StatusInfo(failureInfo.code, failureInfo.message))
                    }
                }

        mCommonRepository.createForecastFeeOrder().subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver)
        addSubscribe(baseObserver)
    }
}
