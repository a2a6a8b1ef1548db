/*
 * Shows a full-screen payment dialog for one report option. It fills in the original price, the
 * discounted price and a live countdown to the discount's end, which is all derived from
 * OptionFeeInfo. Payment and back actions are handed to the NewReportPayOnClickListener together
 * with this dialog. The WeChat and Alipay buttons dismiss the dialog first, and dismissing it
 * disposes the countdown subscription. Which payment block is visible, llInternalPay or
 * llAbroadPay, depends on the build's application id.
 */
package com.ye.aiface.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ye.aiface.BuildConfig
import com.ye.aiface.R
import com.ye.aiface.common.expend.toTransformAccuracy2
import com.ye.aiface.source.entity.response.report.OptionFeeInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class NewReportPayDialog(
    context: Context,
    /**
     * 支付信息
     */
    private val optionFeeInfo: OptionFeeInfo,
    private val listener: NewReportPayOnClickListener
) : Dialog(context, R.style.Business_Style_Dialog) {

    /**
     * Holds the running countdown subscription so that it can be replaced or disposed on dismiss.
     */
    private var countdown : Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_report_pay)

        // The current window attributes are copied so that only the size and gravity change.
        val params = WindowManager.LayoutParams()
        params.copyFrom(window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.CENTER
        window?.attributes = params

        setCancelable(true)
        setCanceledOnTouchOutside(false)

        // Each of these handlers dismisses the dialog before notifying the listener, so the
        // countdown ends before the payment starts.
        findViewById<Button>(R.id.btnWxPay).setOnClickListener {
            dismiss()
            listener.onWxPay(this)
        }

        findViewById<Button>(R.id.btnAliPay).setOnClickListener {
            dismiss()
            listener.onAliPay(this)
        }

        findViewById<LinearLayout>(R.id.llAliPay).setOnClickListener {
            dismiss()
            listener.onAliPay(this)
        }

        // Unlike the other payment handlers, this one leaves the dialog showing.
        findViewById<LinearLayout>(R.id.btnGooglePay).setOnClickListener {
            listener.onGooglePay(this)
        }


        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            listener.onBack(this)
        }


        setUI(optionFeeInfo)

        // Disposing here stops the interval from updating views after the dialog is gone.
        setOnDismissListener {
            countdown?.dispose()
        }

        // This is applied after setup, so the back key does not cancel the dialog, and leaving it
        // goes through ivBack and the listener.
        setCancelable(false)

        // When the build's application id equals this literal, llAbroadPay is shown. Any other
        // application id shows llInternalPay.
        if (BuildConfig.APPLICATION_ID == "com.ye.aiface") {
            findViewById<LinearLayout>(R.id.llInternalPay).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llAbroadPay).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.llInternalPay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llAbroadPay).visibility = View.GONE
        }
    }

    private fun setUI(optionFeeInfo: OptionFeeInfo) {
        // The amounts must be non-null or this throws. For example, amount 100 and chargedAmount
        // 20 give 80. If discountAmountValid is still in the future and discountAmount is 30, the
        // discount price is 50 and the countdown starts. Otherwise it stays 80.
        val originalPrice = optionFeeInfo.amount!! - optionFeeInfo.chargedAmount!!
        val discountPrice = optionFeeInfo.discountAmountValid!!.let {
            if (it > System.currentTimeMillis()){
                //存在折扣
                val discountAmount = optionFeeInfo.discountAmount!!
                countdown(it)
                discountAmount
            }else{
                0f
            }
        }.let { originalPrice - it }.toTransformAccuracy2()

        findViewById<TextView>(R.id.tvReportOriginalrice).text = "￥${originalPrice.toTransformAccuracy2()}"

        findViewById<TextView>(R.id.tvDiscountPrice).text = "￥${discountPrice}"

        // This is the placeholder shown until the first interval tick, one second after
        // subscribing.
        findViewById<TextView>(R.id.tvReportDiscountDate).text = "00:00:00"


        // Strikes through the original price to mark it as superseded.
        findViewById<TextView>(R.id.tvReportOriginalrice).paint.apply {
            flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
    }


    private fun countdown(activityEndTime : Long){
        // Any earlier countdown is disposed so that only one subscription writes to the text view.
        countdown?.dispose()
        countdown = Observable.interval(1, TimeUnit.SECONDS)
            // The time left, held at zero once the end has passed; the countdown stops there.
            .map { (activityEndTime - System.currentTimeMillis()).coerceAtLeast(0) }
            .takeUntil { it == 0L }
            .map { difference ->
                val day = difference / (1000 * 60 * 60 * 24)
                // The remaining milliseconds are split into days, hours, minutes and seconds. For
                // example, 90,061,000 ms gives 1, 1, 1, 1 and displays as "1天01:01:01". When day
                // is 0, the day prefix is left out.
                val hour = (difference / (1000 * 60 * 60)) - day * 24
                val minute = (difference / (1000 * 60)) - day * 24 * 60 - hour * 60
                val second = (difference / 1000) - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60

                val hourText = if (hour >= 10) hour.toString() else "0$hour"
                val minuteText = if (minute >= 10) minute.toString() else "0$minute"
                val secondText = if (second >= 10) second.toString() else "0$second"
                (if(day > 0) "${day}天" else "") + "$hourText:$minuteText:${secondText}"
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<TextView>(R.id.tvReportDiscountDate).text = it ?: "00:00:00"
            }
    }

    /**
     * Every callback receives the dialog itself, so the caller decides whether and when to dismiss
     * it.
     */
    interface NewReportPayOnClickListener{
        fun onWxPay(dialog: Dialog)
        fun onAliPay(dialog: Dialog)
        fun onGooglePay(dialog: Dialog)
        fun onBack(dialog: Dialog)
    }
}
