package com.ye.aiface.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * 通过系统 DownloadManager 下载安装包；完成后通知栏可点击安装。
 * Without a download service, the constructor's url is opened in the browser instead.
 */
class DownloadManagerUtil(private val context: Context, private val url: String?) {

    fun download(url: String?, fileName: String) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        if (manager == null) {
            CommonUtils.browserAgentUpdate(context, this.url)
            return
        }
        val request = DownloadManager.Request(Uri.parse(url))
        request.setTitle(fileName)
        request.setMimeType("application/vnd.android.package-archive")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        manager.enqueue(request)
    }
}
