package com.elrerix.base.core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * 主线程Handler，弱引用持有owner，避免内存泄漏
 *
 * Messages are dropped once the owner is collected, or when it is an Activity that is finishing
 * or destroyed.
 */
abstract class CommonHandler<T>(owner: T) : Handler(Looper.getMainLooper()) {
    private val mOwner = WeakReference(owner)

    override fun handleMessage(msg: Message) {
        val owner = mOwner.get() ?: return
        if (owner is Activity && (owner.isFinishing || owner.isDestroyed)) {
            return
        }
        executeMessage(msg)
    }

    /**
     * 处理消息，只在owner仍然有效时调用
     */
    abstract fun executeMessage(msg: Message)
}
