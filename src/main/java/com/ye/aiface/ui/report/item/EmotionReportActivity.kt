/*
 * Shows the text of an emotion or career fortune report in tvDesc, taking it from one of two view
 * models. If featureType is ALL (0, also the default),
 * EmotionReportViewModel.getFirstReportDetail(type) is used. Otherwise
 * FaceReportDetailViewModel.getFeatureDetail fetches the detail for forecastId. All three
 * observers write the same tvDesc, so the last result to arrive is the one shown. The request is
 * repeated and an analytics event is logged on every onResume.
 */
package com.ye.aiface.ui.report.item

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.event.EventsLogger
import com.ye.aiface.ui.report.FaceReportDetailViewModel
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import kotlinx.android.synthetic.main.activity_emotion_report.*

class EmotionReportActivity : BusinessActivity<EmotionReportViewModel>() {


    private var type = 0
    // Holds an Int type value, compared against Types.ALL.type, not the string featureType of the
    // enum.
    private var featureType = MyAddsFaceReportActivity.Types.ALL.type
    private var forecastId = 0

    private lateinit var faceReportDetailViewModel: FaceReportDetailViewModel

    override fun initView() {
        setLeftImageBack()
        mViewModel = ViewModelProviders.of(this)[EmotionReportViewModel::class.java]
        faceReportDetailViewModel = ViewModelProviders.of(this)[FaceReportDetailViewModel::class.java]

        // type 0 gets the emotion title, and any other value gets the career title.
        if (type == 0) tvReportTitle.text = "情感运程报告"
        else tvReportTitle.text = "事业运程报告"

    }

    override fun initParameters() {
        super.initParameters()
        type = intent.getIntExtra("type", 0)
        featureType = intent.getIntExtra("featureType", MyAddsFaceReportActivity.Types.ALL.type)
        forecastId = intent.getIntExtra("forecastId", 0)
    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        faceReportDetailViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.businessLiveData.observe(this, Observer {
            // Both full-width and ASCII bars become line breaks, so "a｜b|c" is shown on three
            // lines.
            tvDesc.text = it.description.replace("｜", "\n").replace("|", "\n")
        })
        mViewModel.emotionLiveData.observe(this, Observer {
            tvDesc.text = it.description.replace("｜", "\n").replace("|", "\n")
        })

        faceReportDetailViewModel.faceFeatureInfoLiveData.observe(this, Observer {
            tvDesc.text = it.description.replace("｜", "\n").replace("|", "\n")
        })
    }

    override fun onResume() {
        super.onResume()
        if (featureType == MyAddsFaceReportActivity.Types.ALL.type) {
            if (type == 0) {
                // Both branches make the same call with type, and only the logged event differs.
                mViewModel.getFirstReportDetail(type)
                EventsLogger.logEvent("EVENT_GET_EMOTION_RESULT")
            } else {
                mViewModel.getFirstReportDetail(type)

                EventsLogger.logEvent("EVENT_GET_CAREER_RESULT")
            }
        } else {
            // This local shadows the field. type 1 maps to "BUSINESS_DETAIL", and any other type
            // maps to "EMOTIONAL_DETAIL".
            val featureType = if (type == MyAddsFaceReportActivity.Types.BUSINESS.type) MyAddsFaceReportActivity.Types.BUSINESS.featureType else MyAddsFaceReportActivity.Types.EMOTION.featureType

            EventsLogger.logEvent(if (type == MyAddsFaceReportActivity.Types.BUSINESS.type) "EVENT_GET_CAREER_RESULT" else "EVENT_GET_EMOTION_RESULT")

            // forecastId is 0 when the extra was not supplied.
            faceReportDetailViewModel.getFeatureDetail(forecastId, featureType)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_emotion_report
}
