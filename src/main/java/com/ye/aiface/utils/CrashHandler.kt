package com.ye.aiface.utils

import android.widget.Toast

import com.elrerix.base.tools.ContextUtil
import com.elrerix.base.tools.LogPrinter

class CrashHandler : Thread.UncaughtExceptionHandler {

    companion object {
        private val crashHandler: CrashHandler = CrashHandler()

        fun getInstance(): CrashHandler {
            return crashHandler
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogPrinter.d("uncaughtException", e.message.toString())
        Toast.makeText(ContextUtil.getApplication(), "系统崩溃了", Toast.LENGTH_LONG).show()
    }

}
