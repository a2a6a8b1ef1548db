/*
 * Shows a full-screen user-agreement dialog that cannot be cancelled by the back key or by
 * touching outside it. The agreement link opens AgreementActivity, and the deny and agree buttons
 * report to the listener without dismissing the dialog.
 */
package com.ye.aiface.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.ye.aiface.R
import com.ye.aiface.ui.face.AgreementActivity

/**
 *
 * 用户协议弹出框
 */
class UserAgreementDialog(
    context: Context,
    private val listener: UserAgreementOnClickListener
) : Dialog(context, R.style.Business_Style_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_agreement)

        val params = WindowManager.LayoutParams()
        params.copyFrom(window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.CENTER
        window?.attributes = params

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tvUserAgreement).setOnClickListener {
            // The activity is started from the dialog's context, and the dialog stays open
            // underneath it.
            context.run { startActivity(Intent(context, AgreementActivity::class.java)) }
        }

        // Closing the dialog is left to the listener, because neither button dismisses it here.
        findViewById<Button>(R.id.btnDeny).setOnClickListener {
            listener.onDeny(this)
        }

        findViewById<Button>(R.id.btnAgree).setOnClickListener {
            listener.onAgree(this)
        }
    }

    interface UserAgreementOnClickListener{
        fun onDeny(dialog: Dialog)
        fun onAgree(dialog: Dialog)
    }
}
