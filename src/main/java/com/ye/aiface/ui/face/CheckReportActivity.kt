/*
 * Gates the start of a new face report behind privacy-agreement acceptance and a fee check.
 * Without stored acceptance, an agreement popup appears 200 ms after layout, and ticking agree
 * stores acceptance, closes the popup and requests the fee. A fee above zero opens a dialog whose
 * buttons both create an order and jump to PayActivity. Zero or less goes straight to
 * GetFacePictureActivity with the same type. A business error, any shown message, or the popup
 * closing without acceptance all finish this activity.
 */
package com.ye.aiface.ui.face

import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.ui.main.fragment.AgreementPopupWindow
import com.ye.aiface.ui.main.picture.GetFacePictureActivity
import com.ye.aiface.ui.pay.PayActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.widget.CommonDialog
import kotlinx.android.synthetic.main.activity_check_report.*

class CheckReportActivity : BusinessActivity<CheckReportViewModel>(), AgreementPopupWindow.OnNextButtonClick {

    private var mAgreementPopupWindow: AgreementPopupWindow? = null
    // Report type forwarded to picture capture; it stays ALL when the intent carries no "type"
    // extra.
    private var type:Int = MyAddsFaceReportActivity.Types.ALL.type

    override fun getLayoutId(): Int {
        return R.layout.activity_check_report
    }

    override fun initParameters() {
        super.initParameters()
        type = intent.getIntExtra("type", MyAddsFaceReportActivity.Types.ALL.type)
    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.payMoneyLiveData.observe(this, Observer {
            // Example: a fee of 9.9 shows the pay dialog, while 0 skips payment and opens picture
            // capture.
            if (it > 0){
                showPayDialog(it)
            }else{
                startActivity(Intent(this, GetFacePictureActivity::class.java).putExtra("type",type))
                finish()
            }
        })
        mViewModel.orderInfoLiveData.observe(this, Observer {
            // The created order goes to PayActivity under the "NEW_REPORT" tag, and this screen
            // closes.
            PayActivity.jump(this,"NEW_REPORT",it)
            finish()
        })
    }

    override fun initView() {
        mViewModel = ViewModelProviders.of(this).get(CheckReportViewModel::class.java)
        if (mViewModel.isAgreeAgreement()){
            mViewModel.getCreateForecastFee()
        }else{
            // Posting on the root layout with a 200 ms delay runs showAtLocationCenter after the
            // view has been laid out.
            constraintLayoutCheckReport.postDelayed({
                // Lazy creation plus the isShowing check below keep a second popup from being
                // built or shown.
                if (null == mAgreementPopupWindow) {
                    mAgreementPopupWindow = AgreementPopupWindow(this, this)
                }
                if (!mAgreementPopupWindow!!.isShowing) {
                    mAgreementPopupWindow!!.showAtLocationCenter(constraintLayoutCheckReport)
                }
            }, 200)
        }
    }

    override fun onAgreeClick(tick: Boolean, view: View) {
        if (tick){
            // Acceptance is stored before the popup closes (onFinish reads it) and before the fee
            // is fetched, so later visits skip the popup.
            mViewModel.agreeAgreement()
            mAgreementPopupWindow!!.dismiss()
            //继续执行
            mViewModel.getCreateForecastFee()
        }else{
            // Because showMessage is overridden below to finish, this prompt also closes the
            // screen.
            showMessage("请同意隐私协议哦！")
        }
    }

    override fun doQueryAgreement(view: View) {
        startActivity(Intent(this, AgreementActivity::class.java))
    }

    // The popup closed without agreement (outside touch or back): this screen closes too.
    override fun onFinish() {
        // Reads the stored flag, so an agree tap (saved before dismiss) keeps the screen open.
        if (!mViewModel.isAgreeAgreement()) finish()
    }

    private fun showPayDialog(money:Float) {
        CommonDialog.Builder(this)
            .setContentGravity(Gravity.LEFT)
            .setMessage("支付随缘价，破解阻滞运势，知先机得好运")
            .setCancelable(false)
            .setNegativeButton("取消") {
                it.dismiss()
                // Both buttons create the fee order; the dialog is set non-cancelable, so one of
                // them must be pressed.
                mViewModel.createForecastFeeOrder()
            }
            .setPositiveButton("确定"){
                it.dismiss()
                mViewModel.createForecastFeeOrder()
            }
            .create()
            .show()
    }

    override fun onBusinessCodeError(errorData: StatusInfo) {
        super.onBusinessCodeError(errorData)
        // Any business error closes the screen after the base handling runs.
        finish()
    }

    override fun showMessage(message: String) {
        super.showMessage(message)
        // Every message shown through this activity also finishes it.
        finish()
    }

    override fun onRetry() {
        super.onRetry()
        // Retry only requests the fee again; the agreement check in initView is not repeated.
        mViewModel.getCreateForecastFee()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A popup still showing is dismissed so it does not outlive this activity's window.
        if (mAgreementPopupWindow != null && mAgreementPopupWindow!!.isShowing){
            mAgreementPopupWindow!!.dismiss()
        }
    }
}
