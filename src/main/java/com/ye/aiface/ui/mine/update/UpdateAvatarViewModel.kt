/*
 * Turns a local image file into an avatar upload: updateUserAvatar compresses the file and
 * base64-encodes it, then sends the encoded image with the stored user's id through
 * CommonRepository. A BaseObserver maps the upload's start, end and failure onto statusData and
 * delivers the response data to updateSuccessLiveData; both the preparation stream and that
 * observer are passed to addSubscribe. getAvatar reads headIcon from the stored user info.
 */
package com.ye.aiface.ui.mine.update

import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData

import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.elrerix.base.tools.LogPrinter
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.utils.BitmapUtil
import com.ye.aiface.utils.CommonUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

class UpdateAvatarViewModel : BaseViewModel() {

    /**
     * Receives the compressed file's path once the upload is subscribed, before its outcome is
     * known.
     */
    var imagePathLiveData = MutableLiveData<String>()
    val updateSuccessLiveData = MutableLiveData<Any>()

    private var mCommonRepository: CommonRepository = CommonRepository()

    fun updateUserAvatar(filePath: String) {
        val saveFileObserver = object : BaseObserver<BaseResponse<Any>>() {
            override fun onSuccessful(data: BaseResponse<Any>?) {
                updateSuccessLiveData.value = data!!.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.postValue(StatusInfo(failureInfo.code, failureInfo.message))
            }

            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }
        }

        // Compression and encoding run on the io scheduler, and the result is delivered on the
        // main thread; a failure there shows a message and uploads nothing.
        val disposable = Observable.create(ObservableOnSubscribe<ImageData> {
            val file = File(filePath)
            val imageRootFile = CommonUtils.getImageRootFile()
            // The compressed copy goes in the image root folder, named after the source with
            // ".jpg" and ".png" removed wherever they occur: "IMG_1.jpg" gives "IMG_1", and
            // "a.png.jpg" gives "a".
            val compressImage = BitmapUtil.compressImage(
                filePath,
                imageRootFile.path, file.name.replace(".jpg", "").replace(".png", "")
            );
            val base64 = CommonUtils.fileToBase64(File(compressImage))
            // The compressed file is decoded only to log its size, then recycled at once to free
            // its pixels.
            val bitmap = BitmapFactory.decodeFile(compressImage)
            LogPrinter.d("bitmap", "width ${bitmap.width} height ${bitmap.height}")
            bitmap.recycle()
            it.onNext(ImageData(base64, compressImage))
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ImageData> {
                // The upload starts on the main thread inside this consumer, so it uses the user
                // id current when preparation ends.
                mCommonRepository.updateAvatar(mCommonRepository.getUserInfo()!!.id, it.baseImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saveFileObserver)
                imagePathLiveData.setValue(it.imagePath)
            }, Consumer<Throwable> {
                statusData.value = StatusInfo("TYPE_ACTION_MESSAGE", "头像上传失败")
            })

        addSubscribe(disposable)
        addSubscribe(saveFileObserver)

    }

    fun getAvatar(): String? {
        return mCommonRepository.getUserInfo()!!.headIcon
    }

    data class ImageData constructor(val baseImage: String, val imagePath: String)
}
