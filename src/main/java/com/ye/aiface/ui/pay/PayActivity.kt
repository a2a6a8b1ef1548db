/*
 * Runs the payment screen for one order. The launching intent supplies the order type, the order
 * and an optional pay method. The screen is labelled by type, shows a status note from the order
 * status and reveals pay buttons for the modes the view model reports. initView reads the lateinit
 * type and orderInfo, so initParameters must fill them first. Pay results come back as LiveData
 * values and are shown in dialogs; confirming the success dialog routes by type to the next screen
 * and finishes this one.
 */
package com.ye.aiface.ui.pay

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alipay.sdk.app.EnvUtils
import com.elrerix.base.constants.FaceFeatureEnum
import com.elrerix.base.constants.PayMethod
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.source.entity.event.PaySuccessEvent
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.ui.main.picture.GetFacePictureActivity
import com.ye.aiface.ui.report.item.EmotionReportActivity
import com.ye.aiface.widget.CommonDialog

import org.greenrobot.eventbus.EventBus

class PayActivity : BusinessActivity<PayViewModel>() {

    companion object {
        /**
         * The extra keys must match the ones initParameters reads. OrderInfo goes in through the
         * Serializable overload, since it is read back with getSerializableExtra. Leaving
         * payMethod null means the user picks a method from the buttons.
         */
        fun jump(context: Context, type: String, orderInfo: OrderInfo, payMethod: String? = null) {
            val intent = Intent()
            intent.setClass(context, PayActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("orderInfo", orderInfo)
            intent.putExtra("payMethod", payMethod)
            context.startActivity(intent)
        }
    }

    private lateinit var type: String
    private lateinit var orderInfo: OrderInfo

    /**
     * Stays null unless the intent carried one of the three known method strings. When it is
     * non-null, checkRightAwayPay starts payment without a button press.
     */
    private var payMethod: PayMethod? = null

    /**
     * Gates initPaymentMode. SUCCESS and PROCESSING set it to false so no buttons are revealed;
     * any status the when does not list leaves it true.
     */
    private var isShowPayButton: Boolean = true


    override fun initParameters() {
        super.initParameters()

        // Because of the non-null assertions, launching without these extras throws. The cast
        // fails if the extra is not an OrderInfo.
        type = intent.getStringExtra("type")!!
        orderInfo = intent.getSerializableExtra("orderInfo")!! as OrderInfo

        val payMethodStr = intent.getStringExtra("payMethod")
        payMethodStr?.let {

            // A string that matches none of the three types leaves payMethod null, so no automatic
            // payment happens.
            when (it) {
                PayMethod.ALIPAY.type -> payMethod = PayMethod.ALIPAY
                PayMethod.WX.type -> payMethod = PayMethod.WX
                PayMethod.GOOGLE.type -> payMethod = PayMethod.GOOGLE
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun initView() {

        setLeftImageBack()

        // Puts the Alipay SDK in its online environment before any payOrder call, including the
        // automatic one at the end of initView.
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)

        // mViewModel is assigned here; the click listeners and checkRightAwayPay depend on it.
        mViewModel = ViewModelProviders.of(this).get(PayViewModel::class.java)

        findViewById<Button>(R.id.btnWxPay).setOnClickListener {
            mViewModel.payOrder(PayMethod.WX, orderInfo)
        }

        findViewById<Button>(R.id.btnAliPay).setOnClickListener {
            mViewModel.payOrder(PayMethod.ALIPAY, orderInfo)
        }

        findViewById<Button>(R.id.btnGooglePlay).setOnClickListener {
            mViewModel.payOrder(PayMethod.GOOGLE, orderInfo)
        }

        // requestAmount is shown as is, with the yuan suffix added and no number formatting.
        findViewById<TextView>(R.id.tvRealPrice).text = "${orderInfo.requestAmount}元"
        findViewById<TextView>(R.id.tvOrderNo).text = orderInfo.paymentCode

        // jumpToActivity switches on the same type values, so a new type needs a branch in both
        // places. An unmatched type gets the generic label and, after success, only finishes.
        when (type) {
            FaceFeatureEnum.NOSE.type -> findViewById<TextView>(R.id.tvDetectorName).text = "解锁鼻相"
            FaceFeatureEnum.EMOTIONAL_DETAIL.type ->
                findViewById<TextView>(R.id.tvDetectorName).text = "解锁情感运程"
            FaceFeatureEnum.BUSINESS_DETAIL.type ->
                findViewById<TextView>(R.id.tvDetectorName).text = "解锁事业运程"

            "NEW_REPORT" -> //创建新报告
                findViewById<TextView>(R.id.tvDetectorName).text = "创建新报告"
            "INTO_DETAIL" -> //获取报告详情
                findViewById<TextView>(R.id.tvDetectorName).text = "获取报告详情"
            else -> findViewById<TextView>(R.id.tvDetectorName).text = "解锁面相全部内容"
        }

        // For a status outside these five, tvPayStatus keeps its layout state and the buttons can
        // still be shown.
        when (orderInfo.status) {
            "SUCCESS" -> {
                findViewById<TextView>(R.id.tvPayStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPayStatus).text = "此笔订单支付成功..."
                isShowPayButton = false
            }
            "WAIT_PAY" -> {
                isShowPayButton = true
            }
            "PROCESSING" -> {
                findViewById<TextView>(R.id.tvPayStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPayStatus).text = "此笔订单正在支付中..."
                isShowPayButton = false
            }

            "FAILED" -> {
                findViewById<TextView>(R.id.tvPayStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPayStatus).text = "此笔订单支付失败..."
                isShowPayButton = true
            }

            "UNKNOWN" -> {
                findViewById<TextView>(R.id.tvPayStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPayStatus).text = "此笔订单支付失败未知错误..."
                isShowPayButton = true
            }
        }


        // Runs last, so the labels and status are set before any payment starts. It does not check
        // isShowPayButton.
        checkRightAwayPay()
    }

    // 判断是否直接支付
    private fun checkRightAwayPay() {
        if (payMethod != null) mViewModel.payOrder(payMethod!!, orderInfo)
    }

    override fun dataObserver() {
        mViewModel.apply {

            statusData.observe(this@PayActivity, StatusObserver(this@PayActivity))

            // A null list would throw at the non-null assertion. A non-null list is passed to
            // initPaymentMode, which may still decline to show buttons.
            paymentModesLiveData.observe(this@PayActivity, Observer {
                initPaymentMode(it!!)
            })

            payFailLiveData.observe(this@PayActivity, Observer {
                showPayFailDialog(it!!)
            })

            paySuccessLiveData.observe(this@PayActivity, Observer {
                showPaySuccessDialog(it!!)
            })

        }
    }

    /**
     * NOSE and unmatched types only finish, with no event. The emotion and business types open
     * EmotionReportActivity with type 0 or 1 and post PaySuccessEvent after finish. NEW_REPORT
     * posts first and then opens GetFacePictureActivity. INTO_DETAIL posts and finishes.
     */
    private fun jumpToActivity() {

        when (type) {

            FaceFeatureEnum.NOSE.type -> {
                finish()
            }


            //跳转至情感运程页
            FaceFeatureEnum.EMOTIONAL_DETAIL.type -> {
                startActivity(Intent(this@PayActivity, EmotionReportActivity::class.java).also {
                    it.putExtra("type", 0)
                })
                finish()
                EventBus.getDefault().post(PaySuccessEvent(type))
            }
            //跳转至事业运程页
            FaceFeatureEnum.BUSINESS_DETAIL.type -> {
                startActivity(Intent(this@PayActivity, EmotionReportActivity::class.java).also {
                    it.putExtra("type", 1)
                })
                finish()
                EventBus.getDefault().post(PaySuccessEvent(type))
            }

            "NEW_REPORT" -> { //创建新报告
                EventBus.getDefault().post(PaySuccessEvent(type))
                //跳转到下一页 确认报告详情项目
                startActivity(Intent(this@PayActivity, GetFacePictureActivity::class.java))
                finish()
            }

            "INTO_DETAIL" -> { //获取报告详情
                EventBus.getDefault().post(PaySuccessEvent(type))
                finish()
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Only dismisses. The activity stays open, so the user can pick a method again.
     */
    private fun showPayFailDialog(msg: String) {
        CommonDialog.newBuilder(this).setTitle("支付失败").setMessage(msg)
            .setPositiveButton(
                "我知道了",
                CommonDialog.OnClickListener { dialog ->
                    dialog.dismiss()
                })
            .create().show()
    }

    /**
     * This is the only path that leaves the screen after payment: the dialog is dismissed before
     * jumpToActivity runs.
     */
    private fun showPaySuccessDialog(msg: String) {
        CommonDialog.newBuilder(this).setTitle("支付结果").setMessage(msg)
            .setPositiveButton(
                "我知道了",
                CommonDialog.OnClickListener { dialog ->
                    dialog.dismiss()
                    jumpToActivity()
                })
            .create().show()
    }

    /**
     * Buttons are only made visible here, never hidden. A mode matching no known type is ignored,
     * so a list holding only the WX type reveals btnWxPay alone.
     */
    private fun initPaymentMode(modes: List<String>) {

        if (!isShowPayButton){
            return
        }
        modes.forEach {
            when {
                it == PayMethod.WX.type -> {
                    findViewById<Button>(R.id.btnWxPay).visibility = View.VISIBLE
                }
                it == PayMethod.ALIPAY.type -> {
                    findViewById<Button>(R.id.btnAliPay).visibility = View.VISIBLE
                }
                it == PayMethod.GOOGLE.type -> {
                    findViewById<Button>(R.id.btnGooglePlay).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initData() {
        super.initData()

        // The result comes back through paymentModesLiveData, whose observer calls
        // initPaymentMode.
        mViewModel.getPaymentModes()
    }
}
