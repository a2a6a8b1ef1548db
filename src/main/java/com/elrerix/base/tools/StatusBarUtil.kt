/*
 * Makes the status bar transparent with content drawn under it, then moves a given view down by
 * the bar's height so it is not covered; darkMode turns the bar's icons dark. The height is the
 * system dimen status_bar_height, or 0 when it cannot be found.
 */
package com.elrerix.base.tools

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏工具
 */
@Suppress("DEPRECATION")
class StatusBarUtil {
    companion object {

        /**
         * 沉浸式状态栏：状态栏透明、内容延伸到状态栏下，并给 view 顶部加上状态栏高度的 padding。
         * A fixed-height view also grows by that height. Nothing happens when either argument is
         * null.
         */
        fun setPadding(activity: Activity?, view: View?) {
            if (activity == null || view == null) {
                return
            }
            val window = activity.window
            // statusBarColor takes effect only with system bar backgrounds drawn and the
            // translucent flag cleared, so both are set before the color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            val statusBarHeight = getStatusBarHeight(activity)
            val lp = view.layoutParams
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive and keep their size; a 48px
            // view with a 24px status bar becomes 72px, and its top padding grows by 24.
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight
                view.layoutParams = lp
            }
            view.setPadding(
                view.paddingLeft,
                view.paddingTop + statusBarHeight,
                view.paddingRight,
                view.paddingBottom
            )
        }

        /**
         * 状态栏文字和图标显示为深色（API 23 以下无效果）
         */
        fun darkMode(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = activity.window.decorView
                decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        private fun getStatusBarHeight(activity: Activity): Int {
            val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
        }
    }
}
