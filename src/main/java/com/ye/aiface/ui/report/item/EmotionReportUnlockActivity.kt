/*
 * Shows the unlock page for the emotional-detail report, built from a FaceFeatureInfo passed in
 * the launching intent. initView fills in the discount, original and payable prices, and wires the
 * lock button to ReportUnlockViewModel.createOrder. When orderInfoLiveData emits, the page opens
 * PayActivity, and a PaySuccessEvent on EventBus closes the page. Each onResume reloads the
 * purchase count. If no feature info arrived, a dialog makes the user either go to
 * CheckReportActivity or leave.
 */
package com.ye.aiface.ui.report.item

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.constants.FaceFeatureEnum
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.toTransformAccuracy2
import com.ye.aiface.source.entity.event.PaySuccessEvent
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.pay.PayActivity
import kotlinx.android.synthetic.main.activity_emotion_report_unlock.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * 描述:  情感详情页面
 */
class EmotionReportUnlockActivity : BusinessActivity<ReportUnlockViewModel>() {

    companion object {

        /**
         * The feature info goes under the "FeatureInfo" extra, which initParameters reads back as
         * a Serializable. A null value is allowed and leads to the prompt dialog in initView.
         */
        fun jump(context: Context, featureInfo: FaceFeatureInfo?) {
            val intent = Intent()
            intent.putExtra("FeatureInfo", featureInfo)
            intent.setClass(context, EmotionReportUnlockActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mFeatureInfo: FaceFeatureInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_emotion_report_unlock

    override fun initParameters() {
        super.initParameters()
        // The cast is to a nullable type, so a missing extra leaves mFeatureInfo null instead of
        // throwing.
        mFeatureInfo = intent.getSerializableExtra("FeatureInfo") as FaceFeatureInfo?
    }

    override fun initView() {
        setLeftImageBack()
        // The page registers here and unregisters in onDestroy, so paySuccessEvent can close it
        // for as long as it exists.
        EventBus.getDefault().register(this)
        btnEmotionReportLock.setOnClickListener {
            // Without feature info there are no ids to order with, so the tap is ignored.
            if (mFeatureInfo == null) return@setOnClickListener
            mViewModel.createOrder(mFeatureInfo!!.forecastId, mFeatureInfo!!.id)
        }
        // The dialog cannot be cancelled, so the user must pick a button, and both buttons finish
        // this page.
        if (mFeatureInfo == null) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("您还暂无情感信息，去生成？")
                .setNegativeButton("取消") { di, _ ->
                    di.dismiss()
                    finish()
                }
                .setPositiveButton("确定") { di, _ ->
                    di.dismiss()
                    startActivity(Intent(this@EmotionReportUnlockActivity, CheckReportActivity::class.java))
                    finish()
                }
                .create()
                .show()
        }
        // The click listener reads mViewModel only when tapped, so this assignment still comes
        // before any order request from that button.
        mViewModel = ViewModelProviders.of(this).get(ReportUnlockViewModel::class.java)
        if (mFeatureInfo != null) {
            var discountMoney = 0.0
            // The discount applies only while activityEndTime, compared in milliseconds with the
            // current time, is still in the future. Otherwise it stays 0.0.
            if (mFeatureInfo!!.activityEndTime > System.currentTimeMillis()) {
                discountMoney = mFeatureInfo!!.discountAmount.toTransformAccuracy2()
            }
            tvDiscountMoney.text = "-￥$discountMoney"
            // Assigning flags replaces every existing paint flag with strike-through, instead of
            // adding to them.
            tvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // The original price is unlockAmount minus chargedAmount, for example 29.9 − 10 =
            // 19.9. With an active discount of 5, the next line shows 19.9 − 5 = 14.9 before
            // toTransformAccuracy2 formats it.
            tvOriginalPrice.text = "￥${(mFeatureInfo!!.unlockAmount - mFeatureInfo!!.chargedAmount).toTransformAccuracy2()}"
            tvPayPrice.text = "￥${((mFeatureInfo!!.unlockAmount - mFeatureInfo!!.chargedAmount) - discountMoney).toTransformAccuracy2()}"
        }
    }

    override fun onResume() {
        super.onResume()
        // The count is fetched again each time the page becomes visible, for example after
        // returning from payment.
        mViewModel.getReportByType(FaceFeatureEnum.EMOTIONAL_DETAIL.type)
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so finish runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccessEvent(paySuccessEvent: PaySuccessEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun dataObserver() {
        mViewModel.emotionDetailReportCountLiveData.observe(this, Observer<Long> {
            tvUnlockCount.text = "${it}人已购买"
        })
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.orderInfoLiveData.observe(this, Observer<OrderInfo> {
            PayActivity.jump(this, FaceFeatureEnum.EMOTIONAL_DETAIL.type, it!!)
        })
    }
}
