/*
 * Camera capture and image shrinking. toPhoto gives the camera a FileProvider Uri for a new file
 * in CommonUtils' image folder and returns that file's path for the caller to keep until
 * onActivityResult; compressImage reads such a file, downsamples it by a power of two and writes a
 * JPEG at quality 80.
 */
package com.ye.aiface.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.ye.aiface.BuildConfig

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {

    /**
     * Authority of the FileProvider declared in the manifest (paths: res/xml/file_paths.xml).
     */
    private val FILE_PROVIDER_AUTHORITY = "${BuildConfig.APPLICATION_ID}.fileprovider"

    /** 压缩后图片最长边 */
    private const val MAX_SIDE = 1280

    private const val JPEG_QUALITY = 80

    /**
     * 打开相机拍照。照片写到图片目录下的新文件，返回它的路径，结果在 onActivityResult(requestCode) 里。
     */
    fun toPhoto(activity: Activity, requestCode: Int): String {
        val file = File(CommonUtils.getImageRootFile(), "IMG_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // The write grant lets the camera app save to the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCode)
        return file.path
    }

    /**
     * 压缩图片：按2的倍数缩小到最长边不超过 MAX_SIDE，存成 dir/name.jpg，返回新文件路径。
     * The source is decoded before the output is written, so the output may replace the source.
     */
    fun compressImage(filePath: String, dir: String, name: String): String {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        var sampleSize = 1
        // Integer division: a 4000x3000 image gives 4000, 2000, then 1000, so sampleSize is 4 and
        // the bitmap about 1000x750. An unreadable file leaves the bounds at -1, so the loop stops
        // at 1 and the decode below returns null and throws.
        while (maxOf(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(filePath, options)
            ?: throw IOException("cannot decode image $filePath")
        val outFile = File(dir, "$name.jpg")
        FileOutputStream(outFile).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it)
        }
        bitmap.recycle()
        return outFile.path
    }
}
