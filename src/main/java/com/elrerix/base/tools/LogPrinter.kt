/*
 * Thin wrapper over android.util.Log whose d, w, e and i calls print only while the shared isDebug
 * flag is true; the flag starts true and isDebug(Boolean) switches it.
 */
package com.elrerix.base.tools

import android.util.Log

class LogPrinter {


    companion object {
        var isDebug = true
        fun isDebug(debug: Boolean) {
            isDebug = debug
        }
        fun d(tag: String,value: String) {
            if(isDebug) {
                Log.d(tag, value)
            }
        }

        fun w(tag: String,value: String) {
            if(isDebug) {
                Log.w(tag, value)
            }
        }

        fun e(tag: String,value: String) {
            if(isDebug) {
                Log.e(tag, value)
            }
        }

        fun i(tag: String,value: String) {
            if(isDebug) {
                Log.i(tag, value)
            }
        }
    }
}
