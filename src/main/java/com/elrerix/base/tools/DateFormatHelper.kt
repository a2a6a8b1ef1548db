/*
 * Formats millisecond timestamps as text with a caller-given pattern.
 */
package com.elrerix.base.tools

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间格式化工具
 */
class DateFormatHelper {
    companion object {
        /**
         * 毫秒时间戳按 pattern 格式化，使用设备默认时区
         */
        fun transformToString(time: Long, pattern: String): String {
            // A new formatter per call means none is shared between threads, as SimpleDateFormat
            // is not thread-safe.
            return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
        }
    }
}
