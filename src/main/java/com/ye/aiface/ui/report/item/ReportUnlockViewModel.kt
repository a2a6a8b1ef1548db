/*
 * Backs the report-unlock pages. It fetches how many users bought a report type and creates
 * payment orders. Count requests are silent: their observer ignores start, end and failure. The
 * count goes to the business or emotion LiveData by type. createOrder shows a loading status and
 * emits an OrderInfo on orderInfoLiveData, which the unlock page turns into a PayActivity launch.
 * Both calls run on the io scheduler, deliver on the main thread, and are passed to addSubscribe.
 */
package com.ye.aiface.ui.report.item

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.constants.FaceFeatureEnum
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.request.CreateOrderBody
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *
 * 描述: 报告解锁
 */
class ReportUnlockViewModel : BaseViewModel() {
    val emotionDetailReportCountLiveData = MutableLiveData<Long>()
    val businessDetailReportCountLiveData = MutableLiveData<Long>()
    val orderInfoLiveData = MutableLiveData<OrderInfo>()
    private val commonRepository: CommonRepository = CommonRepository()


    fun getReportByType(type: String) {
        val observer = object : BaseObserver<BaseResponse<Long>>() {
            override fun onRequestStart() {
            }

            override fun onRequestEnd() {
            }

            override fun onSuccessful(data: BaseResponse<Long>?) {
                // Only BUSINESS_DETAIL fills the business count. Every other type, including
                // EMOTIONAL_DETAIL, fills the emotion count.
                if (type == FaceFeatureEnum.BUSINESS_DETAIL.type) {
                    businessDetailReportCountLiveData.value = data!!.data
                } else {
                    emotionDetailReportCountLiveData.value = data!!.data
                }
            }

            // On failure, the last shown count stays as it was and no status is posted.
            override fun onFailure(failureInfo: StatusInfo) {
            }
        }
        commonRepository.getReportByType(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * 创建订单
     * @param forecastId
     * @param featureId
     */
    fun createOrder(forecastId: Int, featureId: Int) {
        // The body takes featureId before forecastId, the reverse of this method's parameters. It
        // also carries the literal "FEATURE" and a UUID from the repository.
        val createOrderBody = CreateOrderBody(
                featureId,
                forecastId,
                "FEATURE",
                commonRepository.getUUID()
        )
        val observer = object : BaseObserver<BaseResponse<OrderInfo>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<OrderInfo>?) {
                // A successful response with no data is reported as a message instead of being
                // emitted. So this path puts only non-null orders on orderInfoLiveData.
                if (data!!.data == null) {
                    statusData.value = StatusInfo("TYPE_ACTION_MESSAGE", "创建订单失败")
                } else {
                    orderInfoLiveData.value = data.data
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {
                // Server or network failures are passed to statusData with their own code and
                // message.
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }
        commonRepository.createOrder(createOrderBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        addSubscribe(observer)
    }

}
