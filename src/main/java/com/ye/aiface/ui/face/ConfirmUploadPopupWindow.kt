/*
 * A centered popup that offers two choices: confirm an upload or retry it. The constructor
 * inflates the layout, forwards the two button taps to an OnPopupWindowListener, and makes the
 * window focusable and closable by an outside touch. showAtLocationCenter dims the host activity
 * to half opacity before showing, and the dismiss listener restores full opacity, so showing it
 * any other way skips the dimming.
 */
package com.ye.aiface.ui.face

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ye.aiface.R

class ConfirmUploadPopupWindow(val context: Context, mOnPopupWindowListener: OnPopupWindowListener) :
    PopupWindow(context) {

    /**
     * 弹出窗口的点击事件接口
     *
     */
    interface OnPopupWindowListener {
        fun onConfirmClick()
        fun onRetryUpload()
    }

    init {
        //加载布局
        val view: View =
            LayoutInflater.from(this.context).inflate(R.layout.dialog_confirm_upload, null)
        //初始化点击监听器
        view.findViewById<View>(R.id.btn_upload_confirm).setOnClickListener {
            // Taps do not dismiss the popup; the listener has to call dismiss itself.
            mOnPopupWindowListener.onConfirmClick()
        }
        view.findViewById<View>(R.id.btn_retry_upload).setOnClickListener {
            mOnPopupWindowListener.onRetryUpload()
        }
        // 设置弹出窗体的宽
        this@ConfirmUploadPopupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置弹出窗体的高
        this@ConfirmUploadPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置弹出窗体的View
        this.contentView = view
        // 设置弹出窗体可获取焦点
        this.isFocusable = true
        //触碰外部自动消失
        this.isOutsideTouchable = true
        this.setBackgroundDrawable(null)
        this.update()
        // Every dismissal, by button handler, outside touch or back, restores the window to full
        // opacity.
        setOnDismissListener { setBackgroundAlpha(1f) }
    }

    fun showAtLocationCenter(depend: View) {
        setBackgroundAlpha(0.5f)//透明度
        this.showAtLocation(depend, Gravity.CENTER, 0, 0)
    }

    private fun setBackgroundAlpha(alpha: Float) {
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        val window = (context as Activity).window
        val layoutParams = window.attributes
        // Window alpha runs from 0.0 to 1.0: 0.5 dims the whole activity window, and 1 restores
        // it.
        layoutParams.alpha = alpha//0.0-1.0
        window.attributes = layoutParams
    }
}
