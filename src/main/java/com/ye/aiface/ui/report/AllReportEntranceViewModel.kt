/*
 * Loads the counts and first reports that AllReportEntranceActivity displays. Each request goes
 * through CommonRepository on an io thread and is observed on the main thread. Results go to
 * MutableLiveData fields the activity observes, and the user count and the two first reports are
 * also copied into plain fields the activity can read directly. Each observer is also passed to
 * addSubscribe from BaseViewModel. Only getFirstReportDetail touches statusData; the count
 * requests leave their start, end and failure callbacks empty.
 */
package com.ye.aiface.ui.report

import androidx.lifecycle.MutableLiveData

import com.elrerix.base.constants.FaceFeatureEnum
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.source.repository.CommonRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AllReportEntranceViewModel : BaseViewModel() {
    val businessDetailReportCountLiveData: MutableLiveData<Long> = MutableLiveData()
    val emotionDetailReportCountLiveData: MutableLiveData<Long> = MutableLiveData()
    val myReportCountLiveData: MutableLiveData<Long> = MutableLiveData()

    val emotionLiveData: MutableLiveData<FaceFeatureInfo> = MutableLiveData()
    val businessLiveData: MutableLiveData<FaceFeatureInfo> = MutableLiveData()
    var emotionData : FaceFeatureInfo? = null
    var businessData : FaceFeatureInfo? = null

    /**
     * Holds the last value posted to myReportCountLiveData and is read by the activity's click
     * handlers. It stays 0 until getReportByUser succeeds.
     */
    var myReportCount:Long = 0
    private val commonRepository: CommonRepository by lazy {
        CommonRepository()
    }

    /**
     * type is compared only with FaceFeatureEnum.BUSINESS_DETAIL.type. Every other value, not just
     * EMOTIONAL_DETAIL, writes into emotionDetailReportCountLiveData.
     */
    fun getReportByType(type:String) {
        val observer = object : BaseObserver<BaseResponse<Long>>() {
            override fun onRequestStart() {

            }

            override fun onRequestEnd() {
            }

            override fun onSuccessful(data: BaseResponse<Long>?) {
                if (type == FaceFeatureEnum.BUSINESS_DETAIL.type) {
                    // data!! throws if the observer receives a null response.
                    businessDetailReportCountLiveData.value = data!!.data
                } else {
                    emotionDetailReportCountLiveData.value = data!!.data
                }
            }

            // A failure is dropped, so the label keeps whatever count it showed before.
            override fun onFailure(failureInfo: StatusInfo) {
            }
        }

        commonRepository.getReportByType(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

        addSubscribe(observer)
    }

    fun getReportByUser() {
        val observer = object : BaseObserver<BaseResponse<Long>>() {
            override fun onRequestStart() {

            }

            override fun onRequestEnd() {
            }

            override fun onSuccessful(data: BaseResponse<Long>?) {
                myReportCountLiveData.value = data!!.data
                // data can be used without !! here because the !! on the line above smart-casts it
                // to non-null.
                myReportCount = data.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
            }
        }

        commonRepository.getReportByUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

        addSubscribe(observer)
    }

    // type 0 loads the first emotion report, any other value the first business report
    fun getFirstReportDetail(type:Int) {
        val observer = object : BaseObserver<BaseResponse<FaceFeatureInfo>>() {
            override fun onRequestStart() {
                // These loading and loaded states bracket the request and reach the activity
                // through statusData.
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<FaceFeatureInfo>?) {
                if (type == 0) {
                    // The LiveData is set before the plain field. Because setValue on the main
                    // thread notifies active observers right away, emotionData still holds the
                    // previous report while the activity's observer runs.
                    emotionLiveData.value = data!!.data
                    emotionData = data.data
                } else {
                    businessLiveData.value = data!!.data
                    businessData = data.data
                }
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value =
                    StatusInfo("TYPE_ACTION_MESSAGE", failureInfo.message)
            }
        }

        // One observer serves both requests. type picks which repository call feeds it, and
        // onSuccessful branches on the same type to choose where the result goes.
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
