/*
 * Starts processing of a face forecast by id and polls the repository for the detected face
 * features. forecastProcess shows a loading dialog around its request and signals
 * forecastCreateResult when the request ends. forecastProcessing polls on a timer and publishes
 * each list to faceFeatureInfoLiveData, copying it into faceFeatureInfoData. Requests run on the
 * io scheduler, and results arrive on the main thread, where the LiveData values are set.
 */
package com.ye.aiface.ui.face

import androidx.lifecycle.MutableLiveData

import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.source.repository.CommonRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class DetectorFaceImageViewModel : BaseViewModel() {

    /**
     * Holds only the latest poll's list, because each success clears it before adding.
     */
    var faceFeatureInfoData: ArrayList<FaceFeatureInfo> = arrayListOf()

    var faceFeatureInfoLiveData: MutableLiveData<ArrayList<FaceFeatureInfo>> = MutableLiveData()

    /**
     * Created on first access.
     */
    val forecastCreateResult: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    private var mCommonRepository = CommonRepository()

    fun forecastProcess(forecastId: Int) {
        val observer = object : BaseObserver<BaseResponse<Any>>() {

            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<Any>?) {
                forecastCreateResult.value = true
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
                forecastCreateResult.value = true
            }
        }
        // Observing on the main thread is needed because the callbacks set LiveData values
        // directly.
        mCommonRepository.forecastProcess(forecastId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun forecastProcessing(forecastId: Int) {
        val observer = object : BaseObserver<BaseResponse<List<FaceFeatureInfo>>>() {

            // Left empty, so polling sets no loading status.
            override fun onRequestStart() {
            }

            override fun onRequestEnd() {
            }


            override fun onSuccessful(data: BaseResponse<List<FaceFeatureInfo>>?) {
                faceFeatureInfoLiveData.value = data!!.data as ArrayList<FaceFeatureInfo>?
                faceFeatureInfoData.clear()
                faceFeatureInfoData.addAll(data.data!!)
                // Stop polling once more than nine features have arrived
                if (data.data!!.size > 9) {
                    // With ten features, size > 9 is true and polling stops; with exactly nine,
                    // polling goes on.
                    unSubscribe()
                }
            }


            override fun onFailure(failureInfo: StatusInfo) {
                // A failed poll ends the interval, so the screen is told.
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }

        // Poll the processing result every 3 seconds
        Observable.interval(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap(object :
                Function<Long, Observable<BaseResponse<List<FaceFeatureInfo>>>> {
                // The tick value is ignored. The first request goes out after the first 3-second
                // wait, and flatMap does not wait for a slower earlier request, so responses can
                // overlap.
                override fun apply(it: Long): Observable<BaseResponse<List<FaceFeatureInfo>>> {
                    return mCommonRepository.forecastProcessing(forecastId)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

}
