/*
 * Loads face report details and feature details, creates orders, fetches a payment prompt, checks
 * whether a report needs paying, and runs a countdown to a given end time. Every request follows
 * the same path. A BaseObserver sets a loading status when it starts and a content or loaded
 * status when it ends. On success it puts the payload into one LiveData, and on failure it passes
 * the failure into statusData. The repository call runs on the io scheduler, results arrive on the
 * main thread, and each observer is passed to addSubscribe. The countdown is kept apart in its own
 * Disposable, and onCleared disposes it.
 */
package com.ye.aiface.ui.report

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.constants.PayMethod
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.request.CreateOrderBody
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo
import com.ye.aiface.source.entity.response.report.OptionFeeInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FaceReportDetailViewModel : BaseViewModel() {

    /**
     * The repository is created lazily, on the first request that uses it.
     */
    private val commonRepository by lazy { CommonRepository() }

    val faceReportDetailInfoLiveData by lazy { MutableLiveData<FaceReportDetailInfo>() }
    val faceFeatureInfoLiveData by lazy { MutableLiveData<FaceFeatureInfo>() }
    val orderInfoLiveData by lazy { MutableLiveData<OrderData>() }
    val countdownDateLiveData by lazy { MutableLiveData<String>() }
    val payPromptLiveData by lazy { MutableLiveData<String>() }
    /**
     * Unlike the lazy vals above, this is a var created eagerly. If it is reassigned, observers
     * attached to the old instance stop getting checkReportPay results.
     */
    var newReportPayLiveData: MutableLiveData<OptionFeeInfo> = MutableLiveData()


    /**
     * A response with a null payload becomes a message status, so faceReportDetailInfoLiveData
     * never gets null from this method.
     */
    fun getReportByUserName(forecastId: Int) {
        val observer = object : BaseObserver<BaseResponse<FaceReportDetailInfo?>>() {
            override fun onRequestStart() {

                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_CONTENT_VIEW")
            }

            override fun onSuccessful(data: BaseResponse<FaceReportDetailInfo?>?) {
                // The !! throws if the observer is handed a null response.
                if (data!!.data == null)
                    statusData.value = StatusInfo("TYPE_ACTION_MESSAGE", "未获取到详情！")
                else
                    faceReportDetailInfoLiveData.value = data.data

            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }

        }
        commonRepository.getFaceReportDetail(forecastId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * Unlike getReportByUserName, a null payload is posted to faceReportDetailInfoLiveData as it
     * is, so its observers must handle null.
     */
    fun getFirstFaceReportDetail() {
        val observer = object : BaseObserver<BaseResponse<FaceReportDetailInfo?>>() {
            override fun onRequestStart() {

                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_CONTENT_VIEW")
            }

            override fun onSuccessful(data: BaseResponse<FaceReportDetailInfo?>?) {
                faceReportDetailInfoLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }

        }
        commonRepository.getFirstFaceReportDetail()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }


    /**
     * featureType and payMethod are not sent to the server. They only travel into OrderData, so
     * the observer knows which feature and payment method the new order belongs to.
     */
    fun createOrder(forecastId: Int, featureId: Int, orderCategory: String, featureType: String, payMethod: PayMethod? = null) {
        // featureId goes before forecastId here. Both are Int, so swapping them would still
        // compile but would send the wrong ids.
        val body = CreateOrderBody(featureId, forecastId, orderCategory, commonRepository.getUUID())
        val observer = object : BaseObserver<BaseResponse<OrderInfo>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_CONTENT_VIEW")
            }

            override fun onSuccessful(data: BaseResponse<OrderInfo>?) {
                if (data!!.data == null) {
                    statusData.value = StatusInfo("TYPE_ACTION_MESSAGE", "创建订单失败")
                } else {
                    // The result is wrapped with the caller's featureType and payMethod so that
                    // observers of orderInfoLiveData get the order together with its context.
                    orderInfoLiveData.value = OrderData(featureType, data.data, payMethod)
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }

        }
        commonRepository.createOrder(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * This is held so that a new countdown call, or onCleared, can stop the running ticker.
     */
    private var countdown: Disposable? = null
    fun countdown(activityEndTime: Long) {
        // Disposing the previous ticker first keeps two intervals from writing to
        // countdownDateLiveData at once.
        countdown?.dispose()
        // Observable.interval waits one second before its first tick, so the text first appears a
        // second after the call.
        countdown = Observable.interval(1, TimeUnit.SECONDS)
            // The time left, held at zero once the end has passed; the countdown stops there.
            .map { (activityEndTime - System.currentTimeMillis()).coerceAtLeast(0) }
            .takeUntil { it == 0L }
            .map { dt ->
                val total = dt / (1000 * 60 * 60 * 24)//总天数
                // Each unit subtracts the larger units already counted. For dt = 90061000 ms:
                // total = 1, hour = 25 − 24 = 1, m = 1501 − 1440 − 60 = 1, s = 90061 − 86400 −
                // 3600 − 60 = 1.
                val hour = dt / (1000 * 60 * 60) - total * 24//小时
                val m = dt / (1000 * 60) - total * 24 * 60 - hour * 60
                val s = dt / 1000 - total * 24 * 60 * 60 - hour * 60 * 60 - m * 60
                // Minutes and seconds are padded to two digits, but hours are not.
                var minuteText = m.toString()
                if (m < 10) minuteText = "0$m"
                var secondText = s.toString()
                if (s < 10) secondText = "0$s"
                // The day part is added only when total > 0. So 90061000 ms gives "1天1:01:01" and
                // 5000 ms gives "0:00:05". The takeUntil above makes "0:00:00" the last value
                // emitted.
                return@map (if (total > 0) "$total" + "天" else "") + hour + ":" + minuteText + ":" + secondText

            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ countdownDateLiveData.value = it })
    }

    /**
     * The prompt is fetched once and then cached in payPromptLiveData. onRequestEnd sets
     * TYPE_ACTION_LOADED rather than TYPE_ACTION_CONTENT_VIEW. A failure becomes a
     * TYPE_ACTION_MESSAGE status that keeps only the failure's message and drops its code.
     */
    fun getPayPrompt() {
        if (payPromptLiveData.value == null) {
            val observer = object : BaseObserver<BaseResponse<String?>>() {

                override fun onRequestStart() {
                    statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
                }

                override fun onRequestEnd() {
                    statusData.value = StatusInfo("TYPE_ACTION_LOADED")
                }

                override fun onSuccessful(data: BaseResponse<String?>?) {
                    payPromptLiveData.value = data!!.data
                }

                override fun onFailure(failureInfo: StatusInfo) {
                    statusData.value =
                        StatusInfo("TYPE_ACTION_MESSAGE", failureInfo.message)
                }
            }
            commonRepository.getPayPrompt()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
            addSubscribe(observer)
        } else {
            // Setting the cached value again makes LiveData notify its active observers, so a
            // repeated call shows the prompt without another request. setValue must be called on
            // the main thread.
            payPromptLiveData.value = payPromptLiveData.value
        }
    }

    /**
     * A null payload is posted to newReportPayLiveData as it is. Its end status is
     * TYPE_ACTION_LOADED, like getPayPrompt.
     */
    fun checkReportPay(forecastId: Int) {
        val observer = object : BaseObserver<BaseResponse<OptionFeeInfo?>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }


            override fun onSuccessful(data: BaseResponse<OptionFeeInfo?>?) {
                newReportPayLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }

        }
        commonRepository.checkReportPay(forecastId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * The countdown is disposed here because it is not passed to addSubscribe like the request
     * observers.
     */
    override fun onCleared() {
        super.onCleared()
        countdown?.dispose()
    }

    /**
     * The payload is posted even when null, so observers of faceFeatureInfoLiveData must handle
     * null.
     */
    fun getFeatureDetail(forecastId: Int, featureType: String) {
        val observer = object : BaseObserver<BaseResponse<FaceFeatureInfo?>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_CONTENT_VIEW")
            }

            override fun onSuccessful(data: BaseResponse<FaceFeatureInfo?>?) {
                faceFeatureInfoLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }
        commonRepository.getFeatureDetail(forecastId, featureType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * payMethod is a var with a null default, so it can be changed after the order data has been
     * built.
     */
    data class OrderData(val type: String, val orderInfo: OrderInfo, var payMethod: PayMethod? = null)
}
