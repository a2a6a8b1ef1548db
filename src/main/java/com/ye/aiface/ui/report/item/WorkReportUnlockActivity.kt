/*
 * Shows the price breakdown for unlocking a business-detail report and starts the purchase flow
 * for the FaceFeatureInfo passed in through the intent. initParameters reads the info, then
 * initView prices it and wires the unlock button, which asks the view model to create an order.
 * The order info comes back through orderInfoLiveData and opens PayActivity. A PaySuccessEvent on
 * EventBus closes the screen, so registration in initView is paired with unregistration in
 * onDestroy. Without info, a dialog that cannot be cancelled lets the user either leave or go
 * generate a report.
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
import com.ye.aiface.source.entity.event.PaySuccessEvent
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.pay.PayActivity

import kotlinx.android.synthetic.main.activity_work_report_unlock.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkReportUnlockActivity : BusinessActivity<ReportUnlockViewModel>() {

    private var mFeatureInfo: FaceFeatureInfo? = null

    override fun initParameters() {
        super.initParameters()
        // The extra can be absent because jump accepts a null featureInfo; mFeatureInfo then stays
        // null and initView shows the dialog instead of prices.
        var info = intent?.getSerializableExtra("FeatureInfo")
        if (info != null) {
            mFeatureInfo = info as FaceFeatureInfo
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the purchase count shown through dataObserver is refreshed
        // when the user comes back, for example from the payment screen.
        mViewModel.getReportByType(FaceFeatureEnum.BUSINESS_DETAIL.type)
    }

    override fun initView() {
        setLeftImageBack()
        EventBus.getDefault().register(this)
        btnWorkReportLock.setOnClickListener {
            // With no info the click does nothing; the dialog below is then the only way forward.
            if (mFeatureInfo != null) {
                mViewModel.createOrder(
                    mFeatureInfo!!.forecastId,
                    mFeatureInfo!!.id
                )
            }
        }
        if(mFeatureInfo == null) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("您还暂无事业信息，去生成？")
                .setNegativeButton("取消") { dialog, which ->
                    dialog.dismiss()
                    finish()
                }
                .setPositiveButton("确定") { dialog, which ->
                    dialog.dismiss()
                    startActivity(
                        Intent(
                            this@WorkReportUnlockActivity,
                            CheckReportActivity::class.java
                        )
                    )
                    finish()
                }
                .create()
                .show()
        }
        mViewModel = ViewModelProviders.of(this).get(ReportUnlockViewModel::class.java)
        mFeatureInfo?.run {
            // The discount applies only while the promotion end time is still in the future.
            // Example: unlockAmount 30, chargedAmount 10 and discountAmount 5 before the end time
            // give original ￥20.0 and pay ￥15.0; after it, the discount is 0.0 and pay is ￥20.0.
            var discountMoney = if (activityEndTime > System.currentTimeMillis()) {
                discountAmount
            } else {
                0.0
            }
            tvDiscountMoney.text = "-￥$discountMoney"
            tvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvOriginalPrice.text = "￥${unlockAmount - chargedAmount}"
            tvPayPrice.text = "￥${unlockAmount - chargedAmount - discountMoney}"
        }
    }

    override fun dataObserver() {
        mViewModel.businessDetailReportCountLiveData.observe(this, Observer {
            tvUnlockCount.text = "${it}人已购买"
        })
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.orderInfoLiveData.observe(this, Observer {
            PayActivity.jump(this, FaceFeatureEnum.BUSINESS_DETAIL.type, it!!)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_work_report_unlock
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccessEvent(paySuccessEvent: PaySuccessEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        fun jump(context: Context, featureInfo: FaceFeatureInfo?) {
            var intent = Intent()
            intent.putExtra("FeatureInfo", featureInfo)
            intent.setClass(context, WorkReportUnlockActivity::class.java)
            context.startActivity(intent)
        }
    }
}
