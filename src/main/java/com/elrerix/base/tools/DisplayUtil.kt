/*
 * Converts dp values to pixels using the screen density.
 */
package com.elrerix.base.tools

import android.content.Context

/**
 * 尺寸转换工具
 */
class DisplayUtil {
    companion object {
        /**
         * dp 转 px，四舍五入
         */
        @JvmStatic
        fun dip2px(context: Context, dpValue: Float): Int {
            // Adding 0.5 before truncating rounds: at density 2.75, 10dp gives 27.5 + 0.5 = 28.
            return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
