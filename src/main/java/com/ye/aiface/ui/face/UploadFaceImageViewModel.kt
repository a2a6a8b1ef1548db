/*
 * Runs a face-photo flow for one forecast: a report request fills the forecast data, then a picked
 * photo is compressed, sent off for a face rectangle, cropped to a square around that face and
 * uploaded. The image steps form a chain. The compression stream emits a path and Base64 text, and
 * its handler stores the path in a local that the face-rect observer reads before it starts the
 * face-rect call. That observer's success handler then crops the photo and starts the upload. Each
 * request shows a loading status at its start and a loaded status at its end, and failures are
 * passed on to statusData as codes and messages.
 */
package com.ye.aiface.ui.face

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.lifecycle.MutableLiveData

import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.elrerix.base.tools.LogPrinter
import com.ye.aiface.App
import com.ye.aiface.event.EventsLogger
import com.ye.aiface.source.entity.request.UploadImageDTO
import com.ye.aiface.source.entity.response.BaseResponse
import com.ye.aiface.source.entity.response.ForecastInfo
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.entity.response.upload.ForecastPhotoInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.utils.BitmapUtil
import com.ye.aiface.utils.CommonUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

class UploadFaceImageViewModel : BaseViewModel() {
    /**
     * Only a successful createReport sets this, so reading it before then throws, as with any
     * unset lateinit property.
     */
    lateinit var mForecastInfo: ForecastInfo
    var forecastInfoLiveData = MutableLiveData<ForecastInfo>()
    var imagePathLiveData = MutableLiveData<String>()
    val uploadSuccessLiveData = MutableLiveData<ForecastPhotoInfo>()
    val orderInfoLiveData = MutableLiveData<OrderInfo>()

    private var mCommonRepository = CommonRepository()
    fun createReport() {
        val observer = object : BaseObserver<BaseResponse<ForecastInfo>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<ForecastInfo>?) {
                // The LiveData and the lateinit field get the same object, so code can read the
                // forecast without observing.
                forecastInfoLiveData.value = data!!.data
                mForecastInfo = data.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.value = StatusInfo(failureInfo.code, failureInfo.message)
            }
        }
        // The request runs on the IO scheduler and reports on the main thread, so these callbacks
        // can set statusData.value directly.
        mCommonRepository.createReport()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addSubscribe(observer)
    }

    /**
     * The forecastId given here goes into both the face-rect request and the upload request.
     */
    fun uploadImage(forecastId: Int, filePath: String) {
        checkImage(forecastId, filePath)
    }

    private fun checkImage(forecastId: Int, filePath: String) {
        // The face-rect observer reads this. It is set when compression emits, before getFaceRect
        // is subscribed, so it is already filled when that observer succeeds.
        var facePath: String? = null
        val observerUpload = object : BaseObserver<BaseResponse<ForecastPhotoInfo>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<ForecastPhotoInfo>?) {
                EventsLogger.logEvent("EVENT_UPLOAD_PHOTO")
                // postValue queues the status for the main thread, but uploadSuccessLiveData.value
                // is set at once, so upload-success observers see the data before this status
                // arrives.
                statusData.postValue(StatusInfo(data!!.code, data.msg))
                uploadSuccessLiveData.value = data.data
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.postValue(StatusInfo(failureInfo.code, failureInfo.message))
            }
        }
        val observer = object : BaseObserver<BaseResponse<List<Double>>>() {
            override fun onRequestStart() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADING_DIALOG")
            }

            override fun onRequestEnd() {
                statusData.value = StatusInfo("TYPE_ACTION_LOADED")
            }

            override fun onSuccessful(data: BaseResponse<List<Double>>?) {
                // If cropping throws for any reason, the uncropped compressed file is
                // Base64-encoded and sent instead. Causes include a null or short rect list, an
                // undecodable file or a crop region that Bitmap.createBitmap rejects.
                val uploadImage = try {
                    resetBitmap(facePath!!, data!!.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ImageData("${CommonUtils.fileToBase64(File(facePath!!))}", facePath!!)
                }
                // The upload sends the cropped image with the same forecastId and App.uuid used
                // for the face-rect request.
                mCommonRepository.uploadFile(
                    UploadImageDTO(
                        forecastId,
                        uploadImage.baseImage,
                        App.uuid
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observerUpload)
                // This is set as soon as the upload starts, not when it ends, and it points at the
                // file that was cropped in place.
                imagePathLiveData.value = uploadImage.imagePath
            }

            override fun onFailure(failureInfo: StatusInfo) {
                statusData.postValue(StatusInfo(failureInfo.code, failureInfo.message))
            }
        }
        // Compress the picked image, then ask the server for the face rect
        val disposable = Observable.create<ImageData> {
            val oldFile = File(filePath)
            // Only the ".jpg" and ".png" substrings are removed, so "a.jpg" becomes "a", and any
            // other extension stays in the name.
            val newFileName = oldFile.name.replace(".jpg", "").replace(".png", "")
            val normalPath =
                BitmapUtil.compressImage(filePath, CommonUtils.getImageRootFile().path, newFileName)
            val newFile = File(normalPath)
            val base64 = CommonUtils.fileToBase64(newFile)
            // The decoded bitmap is used only for the size log and is recycled at once. bmp is
            // null when decoding fails.
            val bmp = BitmapFactory.decodeFile(normalPath)
            LogPrinter.d("bitmap", "width ${bmp?.width} height ${bmp?.height}")
            bmp?.recycle()
            // The original is deleted only when the compressed copy is in the same directory under
            // a different name. A file compressed in place, or one held in another directory, is
            // kept.
            if (oldFile.parent != newFile.parent) {
                LogPrinter.d("bitmap", "newFile.name ${newFile.path} filePath $filePath")
            } else {
                try {
                    if (oldFile.name != newFile.name) {
                        oldFile.delete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Emits a single ImageData and never completes. An exception thrown inside this block
            // goes to the error handler below.
            it.onNext(ImageData(base64, normalPath))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                facePath = data.imagePath
                mCommonRepository.getFaceRect(
                    UploadImageDTO(
                        forecastId,
                        data.baseImage,
                        App.uuid
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer)
            }, {
                // An unreadable picture shows the error, as a failed request would.
                statusData.value = StatusInfo("TYPE_UNKNOWN_ERROR", "未知错误", it)
            })
        // observerUpload is registered here even though its request only starts later, after a
        // face rect comes back.
        addSubscribe(observer)
        addSubscribe(observerUpload)
        addSubscribe(disposable)
    }

    // Crops a non-square image to a square around the face rect [x, y, width, height]
    private fun resetBitmap(facePath: String, data: List<Double>): ImageData {
        // The longer side of the face rect becomes the side of the square.
        val orgWidth = if (data[2] > data[3]) {
            data[2]
        } else {
            data[3]
        };
        var xpos = data[0]
        var ypos = data[1]

        // Centers the square on the rect. For rect [100, 50, 200, 300] the side is 300, x moves
        // left by (300−200)/2 = 50 to 50, and y stays at 50, which gives a 300×300 square at (50,
        // 50).
        xpos -= Math.abs((orgWidth.toFloat() - data[2]) / 2)
        ypos -= Math.abs((orgWidth.toFloat() - data[3]) / 2)

        val bitmap = BitmapFactory.decodeFile(facePath)
        // If the square would run past the right or bottom edge, it is moved back to end at that
        // edge.
        if ((xpos + orgWidth.toFloat()) > bitmap.width) {
            // With a bitmap 320 wide, 50+300 > 320, so xpos becomes 20. A side wider than the
            // bitmap makes xpos negative, and the crop below then starts at 0.
            xpos = bitmap.width - orgWidth
        }
        if ((ypos + orgWidth.toFloat()) > bitmap.height) {
            ypos = bitmap.height - orgWidth
        }
        val normalFile = File(facePath)
        // A bitmap that is already square is not cropped, and the file is encoded as it is.
        if (bitmap.width != bitmap.height) {
            val croppedBitmap = Bitmap.createBitmap(
                bitmap,
                if (xpos > 0) xpos.toInt() else 0,
                if (ypos > 0) ypos.toInt() else 0,
                orgWidth.toInt(),
                orgWidth.toInt()
            )
            // The crop overwrites the file at facePath as a full-quality PNG and keeps its
            // existing path.
            val out = FileOutputStream(normalFile)
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
            bitmap.recycle()
            croppedBitmap.recycle()
        }
        return ImageData(
            CommonUtils.fileToBase64(normalFile) ?: "",
            facePath
        )
    }

    /**
     * baseImage holds the Base64 text of the file, and imagePath holds its path on disk.
     */
    data class ImageData(val baseImage: String, val imagePath: String)
}
