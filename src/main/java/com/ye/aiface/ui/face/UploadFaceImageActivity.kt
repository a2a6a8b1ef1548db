/*
 * Creates or reuses a face report, uploads the chosen photo to it and moves the user on to the
 * next screen. The intent supplies the image path, the report id, the status and the report type.
 * The view model's LiveData drive the flow: a created report's status decides whether to upload
 * now or open another screen, a finished upload draws the face view, and order info opens payment.
 * The confirm button opens a popup whose confirm opens FaceDetectorActivity with the uploaded face
 * rectangle. Business error codes become a blocking dialog, and a success event from EventBus
 * closes the screen.
 */
package com.ye.aiface.ui.face

import android.content.Intent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.elrerix.base.constants.BusinessCodeEnum
import com.elrerix.base.constants.FaceReportStatusEnum
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.event.EventsLogger
import com.ye.aiface.source.entity.event.ForecastIdChangeEvent
import com.ye.aiface.source.entity.event.MakeFaceReportSuccessEvent
import com.ye.aiface.source.entity.response.ErrorMessageInfo
import com.ye.aiface.source.entity.response.ForecastInfo
import com.ye.aiface.source.entity.response.upload.ForecastPhotoInfo
import com.ye.aiface.ui.adapter.FaceMessage
import com.ye.aiface.ui.adapter.UploadFaceImageAdapter
import com.ye.aiface.ui.pay.PayActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity

import kotlinx.android.synthetic.main.activity_upload_face_image.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadFaceImageActivity : BusinessActivity<UploadFaceImageViewModel>(),
    ConfirmUploadPopupWindow.OnPopupWindowListener {
    /**
     * Read first from the required "ImagePath" extra, then replaced by each value from
     * imagePathLiveData, so drawing and onConfirmClick use the latest path.
     */
    private lateinit var imagePath: String

    /**
     * Zero means no report exists yet, and initData branches on that; jump overwrites it with the
     * id the server returns.
     */
    private var forecastId=0

    /**
     * Stays null until uploadSuccessLiveData fires, and onConfirmClick refuses to continue while
     * it is null.
     */
    private var forecastPhotoInfo: ForecastPhotoInfo ?=null

    /**
     * Forwarded unchanged to FaceDetectorActivity in onConfirmClick; jump reads its own status
     * from the server data instead.
     */
    private var status: String ?=null

    /**
     * Falls back to ALL when the extra is absent; it picks the analytics event and is forwarded to
     * the next screens.
     */
    private var type = MyAddsFaceReportActivity.Types.ALL.type

    private val mAdapter:UploadFaceImageAdapter by lazy {
        UploadFaceImageAdapter()
    }

    /**
     * 本页面的弹窗
     */
    private val mConfirmUploadPopupWindow:ConfirmUploadPopupWindow by lazy{
        // This activity is both the popup's context and its listener for onConfirmClick and
        // onRetryUpload.
        ConfirmUploadPopupWindow(this,this)
    }

    override fun initParameters() {
        super.initParameters()
        // These values must be set before initData, which branches on forecastId.
        imagePath = intent.getStringExtra("ImagePath")!!
        status = intent.getStringExtra("status")
        forecastId = intent.getIntExtra("forecastId",0)
        type = intent.getIntExtra("type",MyAddsFaceReportActivity.Types.ALL.type)
    }

    override fun getLayoutId(): Int = R.layout.activity_upload_face_image

    override fun initView() {
        setLeftImageBack()
        mViewModel = ViewModelProviders.of(this).get(UploadFaceImageViewModel::class.java)

        recyclerViewResult.layoutManager = LinearLayoutManager(this)
        mAdapter.addData(FaceMessage("头部姿势","无倾斜",true))
        mAdapter.addData(FaceMessage("左眼状态","睁眼,未带眼镜",true))
        mAdapter.addData(FaceMessage("右眼状态","睁眼,未带眼镜",true))
        recyclerViewResult.adapter = mAdapter

        facePointView.setFaceCoverBackgroundColor(ContextCompat.getColor(this,R.color.colorBackground))

        facePointView.setFaceImageWidth(200f)

        // Needed for makeFaceReportSuccessEvent to be delivered; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        // Any type other than BUSINESS or EMOTION logs the same event as ALL.
        EventsLogger.logEvent(when(type){
            MyAddsFaceReportActivity.Types.ALL.type->"EVENT_ADD_GENERAL_REPORT"
            MyAddsFaceReportActivity.Types.BUSINESS.type->"EVENT_ADD_CAREER_REPORT"
            MyAddsFaceReportActivity.Types.EMOTION.type->"EVENT_ADD_EMOTION_REPORT"
            else->"EVENT_ADD_GENERAL_REPORT"
        })
    }

    override fun initData() {
        super.initData()
        // For example, with no forecastId extra the id is 0, so a report is created and its result
        // reaches jump; with an id of 15 the photo is uploaded to report 15 directly.
        if (forecastId==0){
            mViewModel.createReport()
        }else{
            mViewModel.uploadImage(forecastId,imagePath)
        }

    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))

        mViewModel.forecastInfoLiveData.observe(this, Observer {
            jump(it)
        })

        mViewModel.imagePathLiveData.observe(this, Observer {
            imagePath = it!!
        })

        mViewModel.uploadSuccessLiveData.observe(this, Observer {
            // The rectangle and path must both be set before createFaceBitmap builds the image.
            forecastPhotoInfo = it!!
            facePointView.setFaceRect(it.face_rect)
            facePointView.setFaceImagePath(imagePath)
            facePointView.createFaceBitmap()
        })

        mViewModel.orderInfoLiveData.observe(this, Observer {
            // The order info goes to PayActivity under the "NEW_REPORT" tag.
            PayActivity.jump(this,"NEW_REPORT",it!!)

        })
    }

    override fun onBusinessCodeError(errorData: StatusInfo) {
        // The error's message text is parsed as JSON. Codes 00011 to 00014 share one title and
        // replace the server message with the enum description; any other code keeps the server
        // message under a generic title.
        val error = JSON.parseObject(errorData.message, ErrorMessageInfo::class.java)
        var message = error.message
        val title = when(error.error) {
            BusinessCodeEnum._00011.code -> {
                message = BusinessCodeEnum._00011.description
                "您的照片未符合以下标准"
            }
            BusinessCodeEnum._00012.code -> {
                message = BusinessCodeEnum._00012.description
                "您的照片未符合以下标准"
            }
            BusinessCodeEnum._00013.code -> {
                message = BusinessCodeEnum._00013.description
                "您的照片未符合以下标准"
            }
            BusinessCodeEnum._00014.code -> {
                message = BusinessCodeEnum._00014.description
                "您的照片未符合以下标准"
            }
            else -> {
                "错误提示"
            }
        }
        // The dialog cannot be cancelled, so its button is the only way out. It posts the current
        // forecastId, including an id just created here, and closes the screen.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton("重新上传"){dialog, which ->
                EventBus.getDefault().post(ForecastIdChangeEvent(forecastId))
                this.finish()
            }
            .create()
            .show()
    }

    /**
     * 根据状态跳到不同的页面
     */
    private fun jump(data: ForecastInfo){

        /**
         * 将forecastId记录
         */
        forecastId = data.id

        // This local value shadows the status field, which is left unchanged.
        val status = data.status
        // WAIT_UPLOAD_PHOTO uploads to the new id, processing or waiting opens the detector
        // screen, and any other status opens the report detail.
        if(status == FaceReportStatusEnum.WAIT_UPLOAD_PHOTO.name){
//            待上传照片，直接上传
            mViewModel.uploadImage(forecastId,imagePath)
        }else if(status == FaceReportStatusEnum.ANALYZE_PROCESSING.name || status == FaceReportStatusEnum.WAIT_ANALYZE.name){
//            跳转到生成中
            val intent = Intent()
            intent.putExtra("forecastId",forecastId)
            intent.putExtra("status",data.status)
            intent.putExtra("type",type)

            // Strips the brackets and splits on commas, so "[10,20,30,40]" becomes the list 10,
            // 20, 30, 40.
            val faceRect = data.faceRect.replace("[","").replace("]","").split(",").map { it.toInt() }
            intent.putIntegerArrayListExtra("faceRect",faceRect as ArrayList<Int>)

            intent.setClass(this,FaceDetectorActivity::class.java)
            // Here the image is the server's faceUrl, not the local imagePath.
            intent.putExtra("ImagePath",data.faceUrl)
            startActivity(intent)
        }else{
//            跳转到测试报告
            val intent = Intent()
            intent.putExtra("forecastId",forecastId)
            intent.putExtra("status",data.status)
            intent.putExtra("type",type)
            intent.setClass(this,FaceReportDetailActivity::class.java)
            intent.putExtra("ImagePath",data.faceUrl)
            startActivity(intent)
        }

    }

    /**
     * 确认上传的点击事件
     */
    override fun onConfirmClick() {
        if (forecastPhotoInfo == null){
            showMessage("上传照片失败,请重新上传照片")
            return
        }
        val intent = Intent()
        intent.putExtra("forecastId",forecastId)
        intent.putExtra("ImagePath",imagePath)
        // The rectangle comes from the server's upload reply, not from parsing a string as jump
        // does.
        intent.putIntegerArrayListExtra("faceRect",forecastPhotoInfo?.face_rect as ArrayList<Int>?)
        intent.putExtra("status",status)
        intent.setClass(this,FaceDetectorActivity::class.java)
        startActivity(intent)
        // The popup closes after the new screen starts, and this activity stays open.
        mConfirmUploadPopupWindow.dismiss()
    }

    override fun onRetryUpload() {
        // Retrying closes both the popup and the screen, which returns the user to pick a photo
        // again.
        mConfirmUploadPopupWindow.dismiss()
        finish()
    }

    /**
     * 重新上传照片按钮的点击事件
     */
    fun buttonRetryUpload(view:View){
        // Closing without a result leaves any report created here for a later retry.
        finish()
    }

    /**
     * 确认按钮的点击事件
     */
    fun buttonConfirm(view: View){
        // The check keeps a second tap from showing the popup again while it is open.
        if (!mConfirmUploadPopupWindow.isShowing){
            mConfirmUploadPopupWindow.showAtLocationCenter(view)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun makeFaceReportSuccessEvent(event:MakeFaceReportSuccessEvent){
        // A report was made on a later screen, so this step is closed.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
