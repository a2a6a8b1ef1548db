/*
 * Runs the two server calls the report-name screen needs and turns their replies into LiveData.
 * Each request runs on the io scheduler and is observed on the main thread, where its observer
 * sets the loading and loaded states, failures and results. After subscribing, each observer is
 * passed to addSubscribe.
 */
package com.ye.aiface.ui.report

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.event.EventsLogger
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MakeFaceReportViewModel : BaseViewModel() {
    private val commonRepository by lazy { CommonRepository() }
    /**
     * Only ever set to true, since a false reply is reported through statusData instead.
     */
    val createFaceReportResultLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val faceReportDetailInfoLiveData: MutableLiveData<FaceReportDetailInfo> by lazy { MutableLiveData<FaceReportDetailInfo>() }


    fun getFaceReportBriefInfo(forecastId: Int) {
        val observer = object: BaseObserver<BaseResponse<FaceReportDetailInfo>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<FaceReportDetailInfo>?) {
                // A null response throws here instead of posting an empty value.
                faceReportDetailInfoLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }

        // Results are delivered on the main thread, so the observer can set LiveData values
        // directly.
        commonRepository.getFaceReportBriefInfo(forecastId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

        addSubscribe(observer)
    }

    fun createReportByUserName(forecastId:Int, name: String) {
        val observer = object: BaseObserver<BaseResponse<Boolean>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<Boolean>?) {
                // The server's Boolean decides the outcome: true logs the fill-name event and
                // notifies the screen, while false sends the reply's code and message to
                // statusData.
                if (data!!.data) {
                    EventsLogger.logEvent("EVENT_FILL_NAME")
                    createFaceReportResultLiveData.value = data.data
                } else {
                    statusData.value = StatusInfo(data.code, data.msg)
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }

        commonRepository.createReportByUserName(forecastId, name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

        addSubscribe(observer)
    }
}
