/*
 * Backs the report gate screen with two network calls and the agreement flag, all through one
 * CommonRepository. getCreateForecastFee posts the fee to payMoneyLiveData, and
 * createForecastFeeOrder posts the created order to orderInfoLiveData. Both subscribe on IO and
 * observe on the main thread. Both report a loading dialog at start and a loaded state at end
 * through statusData. Both turn a failure into a TYPE_ACTION_MESSAGE status that carries only the
 * message. The agreement methods call the repository directly and send no status.
 */
package com.ye.aiface.ui.face

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CheckReportViewModel : BaseViewModel() {

    /**
     * Holds the fee; the activity treats any value above zero as payable and anything else as
     * free.
     */
    var payMoneyLiveData: MutableLiveData<Float> = MutableLiveData()
    val orderInfoLiveData = MutableLiveData<OrderInfo>()

    private var mCommonRepository = CommonRepository()


    fun getCreateForecastFee() {
        val observer = object : BaseObserver<BaseResponse<Float>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }


            override fun onSuccessful(data: BaseResponse<Float>?) {
                // data!! throws on a null response; the fee is the response's data field.
                payMoneyLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                // The failure code is dropped here, unlike ContactUsViewModel, which copies it.
                statusData.value = StatusInfo("TYPE_ACTION_MESSAGE",failureInfo.message)
            }
        }
        mCommonRepository.getCreateForecastFee()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        // The observer is given to addSubscribe after subscribing, so BaseViewModel holds the
        // running request.
        addSubscribe(observer)
    }

    fun createForecastFeeOrder() {
        val observer = object : BaseObserver<BaseResponse<OrderInfo>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<OrderInfo>?) {
                // The order is posted as the response's data field; data!! throws on a null
                // response.
                orderInfoLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                // Same message-only failure status as the fee request.
                statusData.value = StatusInfo("TYPE_ACTION_MESSAGE",failureInfo.message)
            }
        }
        mCommonRepository.createForecastFeeOrder()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    //隐私协议
    fun isAgreeAgreement(): Boolean {
        // A synchronous read with no request and no status change.
        return mCommonRepository.isAgreeAgreement()
    }

    fun agreeAgreement() {
        // CheckReportActivity relies on isAgreeAgreement returning true after this call.
        mCommonRepository.agreeAgreement()
    }

}
