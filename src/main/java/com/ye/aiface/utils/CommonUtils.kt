/*
 * Small helpers: a random uuid for login, the picture folder camera files go to, Base64 of a
 * file's bytes, a media scan request, and opening a URL in a browser.
 */
package com.ye.aiface.utils

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.util.Base64

import com.elrerix.base.tools.ContextUtil

import java.io.File
import java.util.UUID

object CommonUtils {

    /**
     * 生成新的uuid（登录请求用）
     */
    fun buildUUID(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * 图片目录：应用的外部图片目录，没有外部存储时用内部目录；不存在时创建。
     * BitmapUtil's camera Uri comes from the FileProvider paths for these two folders.
     */
    fun getImageRootFile(): File {
        val context = ContextUtil.getApplication()
        // getExternalFilesDir returns null when shared storage is unavailable, so the app-internal
        // files/Pictures folder is used instead.
        val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, Environment.DIRECTORY_PICTURES)
        if (!root.exists()) {
            root.mkdirs()
        }
        return root
    }

    /**
     * 文件内容转Base64（不换行）
     */
    fun fileToBase64(file: File): String {
        // Reads the whole file into memory; NO_WRAP leaves out line breaks, so the result is one
        // unbroken line.
        return Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    }

    /**
     * 通知媒体库扫描新文件
     */
    fun sendBroadcastFileChange(context: Context?, file: File) {
        context ?: return
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
    }

    /**
     * 用浏览器打开下载地址
     */
    fun browserAgentUpdate(context: Context, url: String?) {
        url ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK lets a non-Activity context, such as the application, start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
