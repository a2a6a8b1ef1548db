/*
 * Collects a user name for one face forecast and shows the face image with its feature points,
 * then asks the server to create a report and opens the detail screen. initParameters reads the
 * forecast id, image path and face rectangle from the intent; initView needs the last two, so
 * initParameters must run first or the lateinit fields throw. initView also starts the brief-info
 * request, whose reply arrives through faceReportDetailInfoLiveData in dataObserver. A successful
 * report creation comes back through createFaceReportResultLiveData and triggers jump.
 */
package com.ye.aiface.ui.report

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setImage
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.source.entity.event.MakeFaceReportSuccessEvent
import com.ye.aiface.widget.FacePointView
import kotlinx.android.synthetic.main.activity_make_face_report.*
import org.greenrobot.eventbus.EventBus

class MakeFaceReportActivity : BusinessActivity<MakeFaceReportViewModel>() {


    private lateinit var faceRect: ArrayList<Int>
    private lateinit var imagePath: String
    private var forecastId = 0
    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.createFaceReportResultLiveData.observe(this, Observer {
            jump()
        })

        mViewModel.faceReportDetailInfoLiveData.observe(this, Observer {
            // The feature list is handed over first and the view is then redrawn so the points
            // appear over the face bitmap built in initView.
            facePointView.setFaceFeatureData(it.featureList)
            runOnUiThread {
                facePointView.invalidate()
            }
        })

    }

    override fun initParameters() {
        super.initParameters()

        // A missing id falls back to 0, but a missing path or rectangle throws on the non-null
        // assertions.
        forecastId = intent.getIntExtra("forecastId", 0)
        imagePath = intent.getStringExtra("ImagePath")!!
        faceRect = intent.getIntegerArrayListExtra("faceRect")!!
    }

    override fun initView() {

        this.setLeftImageBack()
        // mViewModel is assigned here, so any use of it, including the observers in dataObserver,
        // must come after this call.
        mViewModel = ViewModelProviders.of(this).get(MakeFaceReportViewModel::class.java)

        this.setImage(ivAvatar, imagePath)

        mViewModel.getFaceReportBriefInfo(forecastId)

        facePointView.setCurrentStep(FacePointView.STEP_4)
        facePointView.setFaceImageWidth(126f)
        facePointView.setFaceImagePath(imagePath)
        facePointView.setFaceRect(faceRect)
        facePointView.setFaceCoverBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground))
        // The bitmap is built only after every setter above, so it uses the step, width, image,
        // rectangle and background colour set here.
        facePointView.createFaceBitmap()

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_make_face_report
    }

    /**
     * An empty field is refused with one message; whitespace-only text passes this check but fails
     * the trimmed length check below, so "ab" is accepted while "a" or a six-letter name is
     * refused.
     */
    fun buttonGetReport(view: View) {
        if (etReportUserName.text.isEmpty()) {
            showMessage("请输入姓名")
            return
        }

        // Length is measured after trimming, as the trimmed name is what gets sent: " a " is 1
        // and is refused.
        if (etReportUserName.text.trim().length < 2 || etReportUserName.text.trim().length > 5) {
            showMessage("请输入2-5位以上的姓名")
            return
        }

        mViewModel.createReportByUserName(forecastId, etReportUserName.text.trim().toString())
    }

    /**
     * The detail screen gets the same forecast id and image path. The success event is posted and
     * this screen is closed, so going back does not return to the name form.
     */
    private fun jump() {
        val intent = Intent()
        intent.putExtra("forecastId", forecastId)
        intent.putExtra("ImagePath", imagePath)

        intent.setClass(this@MakeFaceReportActivity, FaceReportDetailActivity::class.java)
        startActivity(intent)

        EventBus.getDefault().post(MakeFaceReportSuccessEvent())
        finish()
    }


}
