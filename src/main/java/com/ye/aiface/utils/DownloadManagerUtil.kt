package com.ye.aiface.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * 通过系统 DownloadManager 下载安装包；完成后通知栏可点击安装。
 * Without a download service, or for an address it refuses, download throws and APPUpdateUtil's
 * catch opens the address in the browser. The constructor takes the url as APPUpdateUtil passes it;
 * download is given it again.
 */
class DownloadManagerUtil(private val context: Context, url: String?) {

    fun download(url: String?, fileName: String) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(url))
        request.setTitle(fileName)
        request.setMimeType("application/vnd.android.package-archive")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        manager.enqueue(request)
    }
}
