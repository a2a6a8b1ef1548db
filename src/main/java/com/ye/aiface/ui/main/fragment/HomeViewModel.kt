/*
 * Home-screen ViewModel that loads data through CommonRepository and publishes each result into
 * its own LiveData field. Every request runs on the io scheduler, is delivered on the main thread,
 * and is registered with addSubscribe. Loading and message events go through statusData from
 * BaseViewModel. The report total is fetched once and then polled, but a result is published only
 * while isLoopQueryReportEnable is true. saveReportImage writes a bitmap to disk and reports the
 * saved path or a failure message.
 */
package com.ye.aiface.ui.main.fragment

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.CustomerVO
import com.ye.aiface.source.entity.response.MarqueeInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.utils.CommonUtils
import com.ye.aiface.utils.MD5Util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

class HomeViewModel : BaseViewModel() {

    /**
     * Written only by getReportTotal's observers, and only while isLoopQueryReportEnable is true.
     */
    val reportTotalCountLiveData by lazy { MutableLiveData<Long>() }

    /**
     * False by default, so report totals are dropped until the screen sets it to true. It stops
     * neither the polling nor the network requests.
     */
    var isLoopQueryReportEnable = false

    val marqueeLiveData by lazy { MutableLiveData<List<MarqueeInfo>>() }

    private val commonRepository by lazy { CommonRepository() }

    /**
     * This class only ever sets it to true: at once when already logged in, or after a successful
     * token request.
     */
    val isLoginLiveData by lazy { MutableLiveData<Boolean>() }

    val saveShareImageSuccess by lazy { MutableLiveData<String>() }

    val securityInfoLiveData by lazy { MutableLiveData<String>() }

    /**
     * Holds the server's Long narrowed with toInt, so an id above Int.MAX_VALUE wraps to a
     * different number.
     */
    val firstFaceReportIdLiveData by lazy { MutableLiveData<Int>() }

    val bannerListData by lazy { MutableLiveData<List<String>>() }


    fun isAgreeAgreement(): Boolean {
        return commonRepository.isAgreeAgreement()
    }

    fun agreeAgreement() {
        commonRepository.agreeAgreement()
    }

    fun isLogin(): Boolean {
        return commonRepository.isLogin()
    }

    /**
     * When already logged in, this publishes true with no request. Otherwise it requests a token
     * and shows a loading dialog that onRequestEnd dismisses.
     */
    fun checkLogin() {
        if (commonRepository.isLogin()) {
            isLoginLiveData.value = true
            return
        }
        // A new UUID is built on every call and sent together with its MD5 digest.
        val uuid = CommonUtils.buildUUID()
        // The token request is signed with the MD5 of the salt followed by the generated UUID
        val md5UUID = MD5Util.encode("YOUR_TOKEN_SALT" + uuid)
        val observer = object : BaseObserver<BaseResponse<CustomerVO>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<CustomerVO>?) {
                isLoginLiveData.value = true
                // Stores the uuid returned by the server rather than the one generated above.
                // data!! throws if the response body is null.
                commonRepository.setUUID(data!!.data.uuid)
                commonRepository.setUserInfo(data.data)
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }
        commonRepository.getToken(uuid, md5UUID).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    fun getReportTotal() {

        // A local factory, so the one-off request and the poll get separate observers that share
        // the same success logic.
        fun getObserver(): BaseObserver<BaseResponse<Long>> {
            return object : BaseObserver<BaseResponse<Long>>() {
                override fun onRequestStart() {
                }

                override fun onRequestEnd() {
                }

                /**
                 * For example, if the server returns 42 while the flag is false,
                 * reportTotalCountLiveData keeps its old value.
                 */
                override fun onSuccessful(data: BaseResponse<Long>?) {
                    if (isLoopQueryReportEnable) {
                        reportTotalCountLiveData.value = data!!.data
                    }
                }

                override fun onFailure(failureInfo: StatusInfo) {
                }
            }
        }

        val observer = getObserver()
        // Every call starts a fresh one-off request and a new poll. Calling this twice therefore
        // runs two polls side by side.
        commonRepository.getReportTotal().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)

        // Re-query the report total every 10 seconds
        val pollObserver = getObserver()
        // interval emits its first tick only after 10 seconds, which is why the one-off request
        // above is needed to show a value at once. A failed request skips its tick, so the poll
        // runs until pollObserver is disposed.
        Observable.interval(10, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap {
                commonRepository.getReportTotal().onErrorResumeNext(Observable.empty())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pollObserver)
        addSubscribe(pollObserver)
    }

    fun getMarquee() {
        val observer = object : BaseObserver<BaseResponse<List<MarqueeInfo>>>() {
            override fun onRequestStart() {

            }

            override fun onRequestEnd() {

            }

            override fun onSuccessful(data: BaseResponse<List<MarqueeInfo>>?) {
                // Both !! assertions throw if the response or its list is null.
                marqueeLiveData.value = data!!.data!!
            }

            override fun onFailure(failureInfo: StatusInfo) {
            }
        }
        commonRepository.getMarquee().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }


    /**
     * Writes the bitmap as a JPEG. On success, saveShareImageSuccess receives the file path and
     * statusData receives a message naming it.
     */
    fun saveReportImage(bitmap: Bitmap) {
        // The file write runs on the io scheduler. Only onNext or an error is emitted, so the
        // subscriber below gets exactly one path or one failure message per call.
        val disposable = Observable.create<String> {
            val fileName = commonRepository.getUserInfo()?.name
            // The file is named after the stored user's name. Saving again for the same user
            // replaces the earlier file.
            val imageFile = File("${CommonUtils.getImageRootFile()}/${fileName}.jpg")
            val fos = FileOutputStream(imageFile)
            // 80 is the JPEG quality on Bitmap.compress's 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            fos.close()
            // The bitmap is recycled here, so the caller must not draw or reuse it after this
            // call.
            bitmap.recycle()
            it.onNext(imageFile.path)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                saveShareImageSuccess.value = it
                statusData.value =
                    StatusInfo("TYPE_ACTION_MESSAGE", "已保存到文件${it},相册中可查看")
            }, {
                statusData.value = StatusInfo("TYPE_ACTION_MESSAGE", "保存失败")
            })
        addSubscribe(disposable)
    }

    fun getSecurityInfo() {
        val observer = object : BaseObserver<BaseResponse<String>>() {
            override fun onRequestStart() {

            }

            override fun onRequestEnd() {
            }

            override fun onSuccessful(data: BaseResponse<String>?) {
                // A null payload is published as an empty string, so observers never receive null.
                securityInfoLiveData.value = data!!.data ?: ""
            }

            override fun onFailure(failureInfo: StatusInfo) {
            }
        }
        commonRepository.getSecurityInfo().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    fun getFirstFaceReportId() {
        val observer = object : BaseObserver<BaseResponse<Long>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<Long>?) {
                // Uses safe calls, unlike the other observers, so a null response publishes null
                // instead of throwing.
                firstFaceReportIdLiveData.value = data?.data?.toInt()
            }

            override fun onFailure(failureInfo: StatusInfo) {
                // Only the failure message is passed on. Its code is replaced by the message
                // action type, unlike checkLogin, which forwards the code.
                statusData.value =
                    StatusInfo("TYPE_ACTION_MESSAGE", failureInfo.message)
            }
        }
        commonRepository.getFirstFaceReportId().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * Sends no loading or failure status. A failed banner request leaves bannerListData unchanged.
     */
    fun getBanner() {
        val observer = object : BaseObserver<BaseResponse<List<String>>>() {
            override fun onSuccessful(data: BaseResponse<List<String>>?) {
                // data!! throws on a null response. A null list inside the response is published
                // as null.
                bannerListData.value = data!!.data
            }
            override fun onFailure(failureInfo: StatusInfo) {
            }

            override fun onRequestEnd() {
            }

            override fun onRequestStart() {
            }
        }
        commonRepository.getBanner().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        addSubscribe(observer)
    }
}
