/*
 * Shows the hub screen for face reports. Counts fetched by AllReportEntranceViewModel fill the
 * count labels. Taps either open another screen directly or ask the view model for the first
 * business or emotion report. onResume fetches the three counts again each time the screen
 * returns. dataObserver sends the loaded report to an unlock screen or to the report screen,
 * depending on its status. Most buttons read the view model's myReportCount, so they act only once
 * a non-zero user count has arrived.
 */
package com.ye.aiface.ui.report

import android.content.Intent
import android.text.Html
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.elrerix.base.constants.FaceFeatureEnum
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.main.DefaultActivity
import com.ye.aiface.ui.report.item.EmotionReportActivity
import com.ye.aiface.ui.report.item.EmotionReportUnlockActivity
import com.ye.aiface.ui.report.item.WorkReportUnlockActivity

class AllReportEntranceActivity : BusinessActivity<AllReportEntranceViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_all_report_entrance

    private fun setListener() {

        findViewById<RelativeLayout>(R.id.btnFaceReport).setOnClickListener {
            // myReportCount starts at 0 and changes only when getReportByUser succeeds. Until that
            // reply arrives, or if it fails, this tap shows the prompt instead of opening the
            // report list.
            if (mViewModel.myReportCount !=0L) {
                startActivity(Intent(this, FaceReportDetailActivity::class.java))
            } else {
                showMessage("您还没添加过面相报告哦，请先添加面相报告!")
            }
        }

        findViewById<RelativeLayout>(R.id.btnFaceLuckDetail).setOnClickListener {
            if (mViewModel.myReportCount !=0L) {
                startActivity(Intent(this, DefaultActivity::class.java))
            } else {
                showMessage("您还没添加过面相报告哦，请先添加面相报告!")
            }
        }

        findViewById<RelativeLayout>(R.id.btnFaceBusinessDetail).setOnClickListener {
            if (mViewModel.myReportCount !=0L) {
                // This only requests the first business report. The screen opened afterwards is
                // chosen by the businessLiveData observer in dataObserver, and the emotion button
                // below works the same way through emotionLiveData.
                mViewModel.getFirstReportDetail(1)
            } else {
                showMessage("您还没添加过面相报告哦，请先添加面相报告!")
            }
        }

        findViewById<RelativeLayout>(R.id.btnFaceEmotionDetail).setOnClickListener {
            if (mViewModel.myReportCount !=0L) {
                mViewModel.getFirstReportDetail(0)
            } else {
                showMessage("您还没添加过面相报告哦，请先添加面相报告!")
            }
        }

        findViewById<RelativeLayout>(R.id.btnMyAddFaceReport).setOnClickListener {
            startActivity(Intent(this, MyAddsFaceReportActivity::class.java))
        }

        findViewById<Button>(R.id.btnAddFaceReport).setOnClickListener {
            startActivity(Intent(this, CheckReportActivity::class.java))
        }
    }

    /**
     * Runs on every return to the screen, so counts that changed while another screen was in front
     * are fetched again.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getReportByType(FaceFeatureEnum.BUSINESS_DETAIL.type)
        mViewModel.getReportByType(FaceFeatureEnum.EMOTIONAL_DETAIL.type)
        mViewModel.getReportByUser()
    }

    override fun dataObserver() {
        // Hands statusData to StatusObserver; getFirstReportDetail posts loading, loaded and
        // message states to it.
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.businessDetailReportCountLiveData.observe(this, Observer {
            findViewById<TextView>(R.id.tvFaceBusinessDetailCount).text = resources.getString(R.string.text_get_report_people,it.toString())
        })

        mViewModel.emotionDetailReportCountLiveData.observe(this, Observer {
            findViewById<TextView>(R.id.tvFaceEmotionDetailCount).text = resources.getString(R.string.text_get_report_people,it.toString())
        })

        mViewModel.myReportCountLiveData.observe(this, Observer {
            // The formatted string is parsed as HTML, so markup in text_my_report_count can style
            // the number.
            findViewById<TextView>(R.id.tvMyReportCount).text = Html.fromHtml(resources.getString(R.string.text_my_report_count,it.toString()))
        })

        // A null report, or the status LOCKED or WAIT_PAY, opens the unlock screen with the report
        // passed along. Any other status opens the report screen with type 0.
        mViewModel.emotionLiveData.observe(this, Observer {
            if (it == null) {
                EmotionReportUnlockActivity.jump(this, it)
                return@Observer
            }

            if (it.status == "LOCKED" || it.status == "WAIT_PAY") {
                EmotionReportUnlockActivity.jump(this, it)
            } else {
                jumpItemReportItem(0)
            }
        })

        // Follows the same routing as the emotion observer, but sends locked reports to
        // WorkReportUnlockActivity and the rest to type 1.
        mViewModel.businessLiveData.observe(this, Observer {
            if (it == null) {
                WorkReportUnlockActivity.jump(this, it)
                return@Observer
            }

            if (it.status == "LOCKED" || it.status == "WAIT_PAY") {
                WorkReportUnlockActivity.jump(this, it)
            } else {
                jumpItemReportItem(1)
            }
        })
    }

    override fun initView() {
        setLeftImageBack()
        setListener()
        // The listeners read mViewModel only when tapped, so assigning it after setListener still
        // reaches them.
        mViewModel = ViewModelProviders.of(this).get(AllReportEntranceViewModel::class.java)
    }

    // type 0: emotion report, 1: business report
    private fun jumpItemReportItem(type:Int) {
        var intent = Intent()
        // Carries the 0 or 1 choice to the launched screen in the "type" extra.
        intent.putExtra("type",type)

        if (type == 0) {
            intent.setClass(this,EmotionReportActivity::class.java)
        } else {
            intent.setClass(this,EmotionReportActivity::class.java)
        }
        startActivity(intent)
    }
}
