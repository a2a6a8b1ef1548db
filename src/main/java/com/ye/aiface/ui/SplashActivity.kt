/*
 * Routes launch either straight to MainActivity or through an agreement dialog first. initView
 * asks SplashViewModel for stored consent. If consent is stored, it calls jumpHome. If not, it
 * shows the dialog: the agree path saves consent before jumpHome, and the deny path just closes
 * this screen.
 */
package com.ye.aiface.ui

import android.content.Intent
import android.app.Dialog
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.widget.UserAgreementDialog

class SplashActivity : BusinessActivity<SplashViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun dataObserver() {}


    override fun initView() {
        // Assigned before the consent check below reads it.
        mViewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

        if (mViewModel.isAgreeAgreement()) {
            jumpHome()
        } else {
            agreementDealWith()
        }
    }

    /*
    * 用户协议处理
    * */
    private fun agreementDealWith() {
        val userAgreementDialog = UserAgreementDialog(this, object : UserAgreementDialog.UserAgreementOnClickListener {
            override fun onDeny(dialog: Dialog) {
                dialog.dismiss()
                finish()
            }

            override fun onAgree(dialog: Dialog) {
                mViewModel.agreeAgreement()
                dialog.dismiss()
                jumpHome()
            }

        })
        userAgreementDialog.show()

    }

    private fun jumpHome() {
        // Waits 500 ms on the tvContent view's handler, then opens MainActivity and finishes this
        // screen so Back does not return to it.
        findViewById<TextView>(R.id.tvContent).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 500)

    }
}
