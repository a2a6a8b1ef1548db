/*
 * Process-wide holder for the Application and a stack of Activities, kept in companion fields that
 * callers must set before reading. The getters throw NullPointerException while unset, and
 * onDestroy clears both.
 */
package com.elrerix.base.tools

import android.app.Activity
import android.app.Application

import java.util.Stack

class ContextUtil {

    companion object {

        private var applicationValue: Application? = null


        fun getApplication(): Application {
            return applicationValue ?: throw NullPointerException()
        }

        fun setApplication(application: Application) {
            applicationValue = application
        }

        private var mStack: Stack<Activity>? = null

        /**
         * The top is the most recently added activity; an existing but empty stack makes
         * lastElement throw NoSuchElementException instead.
         */
        fun getTopActivity(): Activity {
            return mStack?.lastElement() ?: throw NullPointerException()
        }

        fun setTopActivity(activity: Activity) {
            if (mStack == null) {
                mStack = Stack()
            }
            mStack!!.add(activity)
        }

        fun removeTopActivity(activity: Activity) {
            mStack!!.remove(activity)
        }

        fun onDestroy() {
            mStack = null
            applicationValue = null
        }
    }
}
