package com.ye.aiface

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.elrerix.base.tools.ContextUtil
import com.hjq.toast.ToastUtils
import com.qw.soul.permission.SoulPermission
import com.umeng.commonsdk.UMConfigure
import com.ye.aiface.utils.CrashHandler

class App : Application() {

    companion object {
        /**
         * Set in onCreate; SimpleToast (Java) reads it as the static field App.application.
         */
        lateinit var application: App

        /**
         * Cached uuid of the signed-in user. CommonRepository.getUUID loads it from preferences
         * while it is null.
         */
        var uuid: String? = null

        /**
         * WeChat app id used by WXPayEntryActivity. PayViewModel replaces it with the appid of
         * the first WeChat order.
         */
        var wxAppId: String? = "YOUR_WX_APPID"
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        ContextUtil.setApplication(this)
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance())
        registerActivityLifecycleCallbacks(TopActivityCallbacks())
        ToastUtils.init(this)
        SoulPermission.init(this)
        UMConfigure.init(
            this,
            BuildConfig.UMeng_APPKEY,
            BuildConfig.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
    }

    /**
     * Keeps ContextUtil's activity stack in step: a created activity is pushed, a resumed one
     * moves to the top, a destroyed one is removed.
     */
    private class TopActivityCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            ContextUtil.setTopActivity(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            ContextUtil.removeTopActivity(activity)
            ContextUtil.setTopActivity(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            ContextUtil.removeTopActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
