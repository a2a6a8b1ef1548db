/*
 * Shows the share layout as a focusable, full-screen popup centred over a given view. The inflated
 * root view handles the gestures. A long press passes the inner container to the listener given at
 * construction. A plain tap dismisses the popup. Callers can also fetch the same container through
 * getShareView.
 */
package com.ye.aiface.ui.main.widget

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.ye.aiface.R

class SharePopupWindow(val context: Context, onSharePopupWindowListener: OnSharePopupWindowListener) :
    PopupWindow(context) {
    private var clContainer: ConstraintLayout? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null)
        view.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        clContainer = view.findViewById(R.id.clContainer)

        contentView = view
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(null)

        // The final size is full screen. It replaces the wrap-content values set above, and
        // update() applies the change to the already configured window.
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // With clipping off, the popup may extend past the screen edges instead of being pushed
        // inside them.
        isClippingEnabled = false
        update()

        setOnDismissListener {
        }
        view.setOnLongClickListener {
            onSharePopupWindowListener.setOnLongClick(clContainer!!)
            // Returning true consumes the long press, so the click listener below does not also
            // dismiss the popup.
            true
        }
        view.setOnClickListener {
            dismiss()
        }
    }


    /**
     * 设置窗口外部背景色
     */
    private fun setBackgroundAlpha(alpha: Float) {
        val window = (context as Activity).window
        val attributes = window.attributes
        attributes.alpha = alpha
        window.attributes = attributes
    }

    interface OnSharePopupWindowListener {
        fun setOnLongClick(shareView: View)
    }

    fun showAtLocationCenter(depend: View) {
        showAtLocation(depend, Gravity.CENTER, 0, 0)
    }

    /**
     * Throws if the inflated layout has no view with id clContainer.
     */
    fun getShareView(): ConstraintLayout {
        return clContainer!!
    }


}
