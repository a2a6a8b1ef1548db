/*
 * Checks a server for a newer build of the app and, if one exists, prompts the user and downloads
 * the new package. checkUpdate fetches AppVersionInfo on an IO thread and handles the reply on the
 * main thread. A higher server versionCode leads to showUpdateDialog, whose update button calls
 * downApkAndInstall. That method gets storage permission before handing the URL to
 * DownloadManagerUtil, and falls back to CommonUtils.browserAgentUpdate when that throws. Request
 * failures are ignored, so an unreachable server simply means no prompt.
 */
package com.ye.aiface.utils

import android.Manifest
import android.content.Context
import android.view.Gravity

import com.elrerix.base.network.RetrofitFactory
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.ye.aiface.BuildConfig
import com.ye.aiface.permission.CheckPermissionsAdapter
import com.ye.aiface.source.CommonApiService
import com.ye.aiface.source.entity.response.version.AppVersionInfo
import com.ye.aiface.widget.CommonDialog

import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.network.observer.BaseObserver
import com.ye.aiface.source.entity.response.BaseResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class APPUpdateUtil {
    companion object {
        fun checkUpdate(context: Context) {
            // This catch covers only errors raised while building and subscribing the request;
            // errors delivered later go to onFailure instead.
            try {
                RetrofitFactory.instance.obtainRetrofitService(CommonApiService::class.java).getAppVersionInfo("com.ye.forecast_01")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<BaseResponse<AppVersionInfo>>() {
                        override fun onFailure(failureInfo: StatusInfo) {

                        }

                        override fun onRequestStart() {

                        }

                        override fun onRequestEnd() {

                        }

                        override fun onSuccessful(data: BaseResponse<AppVersionInfo>?) {
                            // A reply without version data is treated as no update available.
                            if (data!!.data == null) {
                                return
                            }
                            // Only a strictly greater code prompts: a local 12 against a server 12
                            // shows nothing, while against 13 it shows the dialog.
                            if (BuildConfig.VERSION_CODE < data.data!!.versionCode) {   //发布新版本
                                showUpdateDialog(context, data.data!!)
                            }
                        }

                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun showUpdateDialog(context: Context, versionInfo: AppVersionInfo) {
            // An optional update gets a cancelable dialog with a postpone button and the version
            // name in its title. A forced update gets a dialog that cannot be cancelled and offers
            // only the update button.
            if (!versionInfo.isForceUpdate) {
                CommonDialog.newBuilder(context)
                    .setCancelable(true)
                    .setTitle("版本更新 ${versionInfo.versionName}")
                    .setContentGravity(Gravity.LEFT)
                    .setMessage(versionInfo.content)
                    .setPositiveButton(
                        "立即更新",
                        object : CommonDialog.OnClickListener {
                            override fun onClick(dialog: CommonDialog) {
                                dialog.dismiss()
                                downApkAndInstall(context,versionInfo)
                            }

                        })
                    .setNegativeButton(
                        "下次再说",
                        object : CommonDialog.OnClickListener {
                            // Postponing does nothing further; the check runs again on the next
                            // call to checkUpdate.
                            override fun onClick(dialog: CommonDialog) {
                            }

                        })
                    .create()
                    .show()
            } else {
                CommonDialog.newBuilder(context)
                    .setCancelable(false)
                    .setContentGravity(Gravity.LEFT)
                    .setTitle("版本更新")
                    .setMessage(versionInfo.content)
                    .setPositiveButton(
                        "立即更新",
                        object : CommonDialog.OnClickListener {
                            override fun onClick(dialog: CommonDialog) {
                                dialog.dismiss()
                                downApkAndInstall(context,versionInfo)
                            }

                        })
                    .create()
                    .show()
            }
        }

        private fun downApkAndInstall(context: Context, versionInfo: AppVersionInfo) {
            // Write access to external storage is requested first because the package is saved as
            // a file named ai_face_update.apk. The download starts only once every requested
            // permission is granted.
            SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                object :
                    CheckPermissionsAdapter() {
                    override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                        try {
                            var downloadManagerUtil =
                                DownloadManagerUtil(context, versionInfo.appDownloadUrl)
                            downloadManagerUtil.download(
                                versionInfo.appDownloadUrl,
                                "ai_face_update.apk"
                            )
                        }catch (e:Exception){
                            // If the download cannot be set up, the same URL goes to the
                            // browser-based fallback so the user can still fetch the update.
                            CommonUtils.browserAgentUpdate(context,versionInfo.appDownloadUrl)
                        }

                    }
                }
            )
        }
    }
}
