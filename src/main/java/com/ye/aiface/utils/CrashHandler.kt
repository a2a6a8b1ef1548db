/*
 * Shows a crash notice to the user on any uncaught exception, then passes the exception on to the
 * previously installed handler.
 */
package com.ye.aiface.utils

import android.widget.Toast

import com.elrerix.base.tools.ContextUtil
import com.elrerix.base.tools.LogPrinter

class CrashHandler : Thread.UncaughtExceptionHandler {

    // The handler in place before App installs this one; it ends the process.
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    companion object {
        // defaultHandler is captured once, when this single instance is created on first use of
        // the companion.
        private val crashHandler: CrashHandler = CrashHandler()

        fun getInstance(): CrashHandler {
            return crashHandler
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogPrinter.d("uncaughtException", e.message.toString())
        try {
            Toast.makeText(ContextUtil.getApplication(), "系统崩溃了", Toast.LENGTH_LONG).show()
        } finally {
            // Delegation sits in finally so the earlier handler still runs even if showing the
            // toast throws.
            defaultHandler?.uncaughtException(t, e)
        }
    }

}
