package com.elrerix.base.tools

/**
 * 日志工具，交给 LogPrinter 输出，同样受 LogPrinter.isDebug 控制
 */
class LogUtil {
    companion object {
        fun e(tag: String, msg: String) {
            LogPrinter.e(tag, msg)
        }
    }
}
