/*
 * Loads the first emotion or business report detail and publishes it on one of two LiveData.
 * getFirstReportDetail builds one observer, picks the repository call by type, runs it on the io
 * scheduler and delivers results on the main thread. Loading and failure states go through the
 * inherited statusData. The subscription is handed to addSubscribe.
 */
package com.ye.aiface.ui.report.item

import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.source.repository.CommonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *
 * 描述:  情感 / 商务报告
 */
class EmotionReportViewModel : BaseViewModel() {
    private val commonRepository: CommonRepository = CommonRepository()
    val emotionLiveData = MutableLiveData<FaceFeatureInfo>()
    val businessLiveData = MutableLiveData<FaceFeatureInfo>()
    /**
     * 获取基础情感 0 基础情感 1 商务
     */
    fun getFirstReportDetail(type: Int) {
        // One observer serves both requests; the captured type decides which LiveData receives the
        // payload.
        val observer = object : BaseObserver<BaseResponse<FaceFeatureInfo>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<FaceFeatureInfo>?) {
                // Type 0 goes to emotionLiveData. Any other value, not only 1, goes to
                // businessLiveData.
                if (type == 0) {
                    emotionLiveData.value = data!!.data
                } else {
                    businessLiveData.value = data!!.data
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {
                // The failure's code and message are copied into a fresh StatusInfo, so the
                // screen's status observer can show them.
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }
        // The branch test matches the one in onSuccessful, so a result always lands in the
        // LiveData for the report that was requested.
        if (type == 0) {
            commonRepository.getFirstEmotionReportDetail()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer)
        } else {
            commonRepository.getFirstBusinessReportDetail()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer)
        }
        addSubscribe(observer)
    }
}
