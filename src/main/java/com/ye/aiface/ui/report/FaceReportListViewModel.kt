/*
 * Fetches the user's face report list and publishes it through faceReportLiveData, with view
 * states on statusData. The request runs on an io thread and its results arrive on the main
 * thread. On success the list is posted, and an empty list also sets the empty-data status.
 * onRequestEnd sets the content-view status, and a failure passes the error's own code and message
 * on as the status.
 */
package com.ye.aiface.ui.report

import androidx.lifecycle.MutableLiveData

import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo
import com.ye.aiface.source.repository.CommonRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FaceReportListViewModel : BaseViewModel() {
    private val commonRepository: CommonRepository by lazy {
        CommonRepository()
    }

    val faceReportLiveData: MutableLiveData<List<FaceReportDetailInfo>> = MutableLiveData()

    fun getFaceReportList() {
        val observer = object : BaseObserver<BaseResponse<List<FaceReportDetailInfo>>>() {
            override fun onRequestStart() {
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_CONTENT_VIEW")
            }

            override fun onSuccessful(data: BaseResponse<List<FaceReportDetailInfo>>?) {
                faceReportLiveData.value = data!!.data
                // An empty list shows the empty status view
                if (data.data.isEmpty()) statusData.value = StatusInfo("TYPE_EMPTY_DATA")
            }

            override fun onFailure(failureInfo: StatusInfo) {
                // The failure's code is passed through unchanged as the status type, so statusData
                // observers see the specific error kind rather than a fixed message type.
                statusData.value =
                    StatusInfo(failureInfo.code, failureInfo.message)
            }
        }

        commonRepository.getFaceReportList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

        addSubscribe(observer)
    }
}
