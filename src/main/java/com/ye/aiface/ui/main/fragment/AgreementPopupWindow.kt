/*
 * Shows a centered agreement popup with a checkbox, a next button and an agreement link, and dims
 * the host activity's window while it is open. The init block inflates the layout and connects
 * both buttons to the OnNextButtonClick callback. showAtLocationCenter dims the window to 0.5 and
 * then shows the popup. The dismiss listener restores full alpha and reports onFinish.
 */
package com.ye.aiface.ui.main.fragment

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.PopupWindow
import com.ye.aiface.R

/**
 * 用户协议弹窗
 */

class AgreementPopupWindow(private val context: Context,
    mOnNextButtonClick: OnNextButtonClick
) : PopupWindow(context) {

    fun showAtLocationCenter(depend: View) {
        setBackgroundAlpha(0.5f)
        //居中显示
        showAtLocation(depend, Gravity.CENTER,0, 0)
    }

    /**
     * Casts context to Activity, so the popup must be built with an Activity context or this
     * throws ClassCastException. The alpha change applies to the whole window, not to the popup.
     */
    private fun setBackgroundAlpha(alpha: Float){
        val window = (context as Activity).window
        val layoutParams = window.attributes
        layoutParams.alpha = alpha
        window.attributes = layoutParams
    }

    interface OnNextButtonClick {
        /**
         * 隐私
         */
        fun doQueryAgreement(view:View)

        /**
         * 返回是否勾选
         */
        fun onAgreeClick(tick:Boolean,view:View)

        /**
         * 监听
         */
        fun onFinish()
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null)
        val checkboxAgreement = view.findViewById<CheckBox>(R.id.checkboxAgreement)
        //下一步按钮监听
        view.findViewById<Button>(R.id.btnNext).setOnClickListener {
            val isAgreementChecked = checkboxAgreement.isChecked
            mOnNextButtonClick.onAgreeClick(isAgreementChecked,it)
            // Next always reports the tick state, but the popup closes only when the box is ticked
            // and the popup is showing. If the box is unticked, the popup stays open.
            if (checkboxAgreement.isChecked && isShowing) {
                dismiss()
            }
        }

        //查看协议
        view.findViewById<View>(com.ye.forecast_01.R.id.btn_agreement).setOnClickListener {
            mOnNextButtonClick.doQueryAgreement(it)
        }

        //popupWindow的宽度
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)

        //popupWindow的高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

        //设置popupWindow的view
        setContentView(view)
        //设置PopupWindow可获取焦点
        isFocusable = true
        //设置PopupWindow是否能响应外部点击事件
        isOutsideTouchable = true
        setBackgroundDrawable(null)
        //刷新PupopWindow
        update()

        //设置popupWindow关闭监听，用于改变背景透明度
        setOnDismissListener {
            // Runs on every dismissal, whatever closed the popup, so the 0.5 dim is undone and
            // onFinish fires in each case.
            setBackgroundAlpha(1f)
            mOnNextButtonClick.onFinish()
        }
    }
}
