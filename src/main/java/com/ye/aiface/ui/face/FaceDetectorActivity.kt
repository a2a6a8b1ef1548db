/*
 * Drives an animated face-analysis progress screen: it shows the image with a face outline in a
 * FacePointView, lists the sub-steps in a RecyclerView and runs two looping scan animations.
 * initData asks the view model to start or resume processing for forecastId, and when
 * forecastCreateResult fires it calls forecastProcessing. Separately, a CommonHandler re-posts a
 * message every second and advances finishedDetectorIndex from 0 to 9. At each tick it pulls the
 * matching feature type from mViewModel.faceFeatureInfoData, draws it and ticks off one adapter
 * row. Past 9 it opens MakeFaceReportActivity. A MakeFaceReportSuccessEvent on the EventBus also
 * closes this screen.
 */
package com.ye.aiface.ui.face

import android.content.Intent
import android.os.Message
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.elrerix.base.constants.FaceFeatureEnum
import com.elrerix.base.constants.FaceReportStatusEnum
import com.elrerix.base.core.CommonHandler
import com.elrerix.base.core.mvvm.StatusObserver
import com.elrerix.base.tools.LogPrinter
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.getColorCompat
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.source.entity.event.MakeFaceReportSuccessEvent
import com.ye.aiface.source.entity.response.FaceFeaturePointInfo
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.ui.adapter.FaceDetectorProgress
import com.ye.aiface.ui.adapter.FaceDetectorProgressAdapter
import com.ye.aiface.ui.report.MakeFaceReportActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.widget.FacePointView

import kotlinx.android.synthetic.main.activity_face_detector.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view model is fetched in initView, and the handler only reads it on later ticks, so initView
 * must run before the first message is delivered.
 */
class FaceDetectorActivity : BusinessActivity<DetectorFaceImageViewModel>() {
    private var forecastId = 0
    private lateinit var imagePath: String
    private lateinit var faceRect: ArrayList<Int>
    private lateinit var mAdapter: FaceDetectorProgressAdapter
    private var status: String? = null

    /**
     * Each of these three lists becomes the adapter's data for one stage, and its isFinished flags
     * are set in place as ticks arrive.
     */
    private var mockStep1Data = arrayListOf(
        FaceDetectorProgress("上庭数据提取", false),
        FaceDetectorProgress("中庭数据提取", false),
        FaceDetectorProgress("下庭数据提取", false),
    )
    private var mockStep2Data = arrayListOf(
        FaceDetectorProgress("定位眉头-眉峰-眉尾", false),
        FaceDetectorProgress("定位眼长-眼高", false),
        FaceDetectorProgress("定位鼻款-鼻翼款", false),
        FaceDetectorProgress("定位嘴宽-嘴唇厚度", false)
    )
    private var mockStep3Data = arrayListOf(
        FaceDetectorProgress("量取下颌角度", false),
        FaceDetectorProgress("对比各部位数据", false),
        FaceDetectorProgress("匹配五行格局", false),
    )
    private var mFaceFeaturePointInfoData: ArrayList<FaceFeaturePointInfo>? = null

    /**
     * The single progress cursor. Values 0–2 are stage one (rows 0–2), 3–6 are stage two (rows
     * 0–3) and 7–9 are stage three (rows 0–2). Any value above 9 triggers the jump.
     */
    private var finishedDetectorIndex = 0

    /**
     * Every tick runs on the main thread and ends by either jumping or scheduling the next tick.
     * That keeps exactly one message chain alive until onDestroy clears it.
     */
    private var handler: CommonHandler<FaceDetectorActivity>? = object : CommonHandler<FaceDetectorActivity>(this) {
        override fun executeMessage(msg: Message) {
            LogPrinter.d("executeMessage", finishedDetectorIndex.toString())
            // Stage one, the three horizontal face sections. Index 0 selects HEAD_TOP, 1 selects
            // HEAD_MIDDLE and 2 selects HEAD_BOTTOM. Each is drawn as a three-point feature.
            if (finishedDetectorIndex <= 2) { //上中下庭数据
                val list: MutableList<FaceFeatureInfo> = ArrayList()
                when (finishedDetectorIndex) {
                    0 -> list.addAll(mViewModel.faceFeatureInfoData.filter { it.type == FaceFeatureEnum.HEAD_TOP.type })
                    1 -> list.addAll(mViewModel.faceFeatureInfoData.filter { it.type == FaceFeatureEnum.HEAD_MIDDLE.type })
                    2 -> list.addAll(mViewModel.faceFeatureInfoData.filter { it.type == FaceFeatureEnum.HEAD_BOTTOM.type })
                }

                // If the view model has no entries of this type yet, the index stays put, so the
                // same step is retried on the next one-second tick until data arrives.
                if (list.isNotEmpty()) {
                    facePointView.addFeatureThreePoint(list)
                    facePointView.postInvalidate()
                    mAdapter.data[finishedDetectorIndex].isFinished = true
                    mAdapter.notifyDataSetChanged()
                    finishedDetectorIndex++
                }

            } else if (finishedDetectorIndex > 2 && finishedDetectorIndex <= 6) { //分析五官和五行格局展示
                // Stage two, the facial features. The view is switched to STEP_2 on every tick of
                // this range, not only the first.
                facePointView.setCurrentStep(FacePointView.STEP_2)
                val list: MutableList<FaceFeatureInfo> = ArrayList()
                when (finishedDetectorIndex) {
                    // Entering index 3 highlights the second header and swaps the adapter to the
                    // four-row stage-two list. Rows are then addressed as index minus 3, so index
                    // 6 marks row 3.
                    3 -> {
                        list.addAll(mViewModel.faceFeatureInfoData.filter { it.type == FaceFeatureEnum.EYEBROW.type })
                        setFaceDetectorProgress(1)
                        mAdapter.setNewData(mockStep2Data)
                    }
                    4 -> {
                        list.addAll(mViewModel.faceFeatureInfoData.filter { it.type == FaceFeatureEnum.EYE.type })
                    }
                    5 -> {
                        list.addAll(mViewModel.faceFeatureInfoData.filter { it.type == FaceFeatureEnum.NOSE.type })
                    }
                    6 -> {
                        list.addAll(mViewModel.faceFeatureInfoData.filter { it.type == FaceFeatureEnum.MOUSE.type })
                    }

                }
                if (list.isNotEmpty()) {
                    val allList: ArrayList<FaceFeaturePointInfo> = ArrayList()
                    list.forEach {
                        // Each feature's points field is a JSON array string, parsed with fastjson
                        // into point objects. All matching features are merged into one list
                        // before drawing.
                        allList.addAll(JSON.parseArray(it.points, FaceFeaturePointInfo::class.java))
                    }
                    facePointView.addFacePoints(allList)
                    facePointView.postInvalidate()
                    mAdapter.data[finishedDetectorIndex - 3].isFinished = true
                    mAdapter.notifyDataSetChanged()
                    finishedDetectorIndex++
                }
            } else if (finishedDetectorIndex in 7..9) { // 分析综合数据
                // Stage three does not wait for data. Index 7 switches to STEP_3 and the three-row
                // list, and index 8 switches to STEP_4. Index 9 only ticks off the last row.
                when {
                    finishedDetectorIndex == 7 -> {
                        facePointView.setCurrentStep(FacePointView.STEP_3)
                        facePointView.setFaceFeatureData(mViewModel.faceFeatureInfoData)
                        facePointView.postInvalidate()
                        setFaceDetectorProgress(2)
                        mAdapter.setNewData(mockStep3Data)
                    }
                    finishedDetectorIndex == 8 -> {
                        facePointView.setCurrentStep(FacePointView.STEP_4)
                        facePointView.setFaceFeatureData(mViewModel.faceFeatureInfoData)
                        facePointView.postInvalidate()
                    }
                }
                // Rows are index minus 7, so 7, 8 and 9 mark rows 0, 1 and 2 of mockStep3Data.
                mAdapter.data[finishedDetectorIndex - 7].isFinished = true
                mAdapter.notifyDataSetChanged()
                finishedDetectorIndex++

            }
            // After index 9 is handled the cursor reads 10, so the jump happens on that same tick
            // rather than one second later.
            if (finishedDetectorIndex > 9) {
                jump()
            } else {
                // The message code 200 is not inspected by executeMessage. Only the one-second
                // delay matters.
                sendEmptyMessageDelayed(200, 1000)
            }
        }

    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        // Once creation reports a result, processing is requested for the same id. That is the
        // second call in the create-then-process order started by initData.
        mViewModel.forecastCreateResult.observe(this, Observer {
            mViewModel.forecastProcessing(forecastId)
        })

        // No update happens here. Progress is read from faceFeatureInfoData by the handler on each
        // tick instead.
        mViewModel.faceFeatureInfoLiveData.observe(this, object : Observer<ArrayList<FaceFeatureInfo>> {
            override fun onChanged(it: ArrayList<FaceFeatureInfo>?) {
                // 进度由 handler 轮询推进
            }
        })
    }

    /**
     * Starts the tick chain one second after initView. Calling it twice would run two interleaved
     * chains that advance the cursor twice as fast.
     */
    private fun mockQueryProgress() {
        handler?.sendEmptyMessageDelayed(200, 1000)
    }

    /**
     * Passes on the same forecastId, image path, face rectangle and type this screen received,
     * then finishes so that back navigation skips it.
     */
    private fun jump() {
        val intent = Intent()
        intent.putExtra("forecastId", forecastId)
        intent.putExtra("ImagePath", imagePath)
        intent.putIntegerArrayListExtra("faceRect", faceRect)
        intent.putExtra("type", type)
        intent.setClass(this, MakeFaceReportActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Defaults to the ALL type. initParameters overwrites it from the intent with the same
     * default.
     */
    private var type = MyAddsFaceReportActivity.Types.ALL.type

    override fun initParameters() {
        super.initParameters()
        forecastId = intent.getIntExtra("forecastId", 0)
        // A missing ImagePath or faceRect extra throws here because of the not-null assertions.
        // Both values are needed by initView and jump.
        imagePath = intent.getStringExtra("ImagePath")!!
        faceRect = intent.getIntegerArrayListExtra("faceRect")!!
        status = intent.getStringExtra("status")
        type = intent.getIntExtra("type", MyAddsFaceReportActivity.Types.ALL.type)
    }

    override fun initView() {
        setLeftImageBack()
        mViewModel = ViewModelProviders.of(this).get(DetectorFaceImageViewModel::class.java)
        mAdapter = FaceDetectorProgressAdapter()
        mAdapter.setNewData(mockStep1Data)
        recyclerViewProgress.layoutManager = LinearLayoutManager(this)
        recyclerViewProgress.adapter = mAdapter
        setFaceDetectorProgress(0)
        facePointView.setFaceImagePath(imagePath)
        facePointView.setFaceRect(faceRect)
        // createFaceBitmap runs after the path, rectangle and cover colour are set, presumably
        // because it reads them.
        facePointView.setFaceCoverBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue122140))
        facePointView.createFaceBitmap()
        mockQueryProgress()
        // Registration happens here and unregistration in onDestroy. The two must stay paired.
        EventBus.getDefault().register(this)
        startScan()
    }

    /**
     * The scan image slides from its start to half the parent's height and back, 2000 ms each way.
     * The progress image spins once every 4000 ms around its own centre. Both loop until onDestroy
     * clears them.
     */
    private fun startScan() {
        // 纵向往返滑动动画
        val translateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.5f
        ).apply {
            repeatCount = Animation.INFINITE
            duration = 2000
            repeatMode = Animation.REVERSE
            interpolator = LinearInterpolator()
        }
        ivScan.startAnimation(translateAnimation)

        val rotateAnimation: RotateAnimation = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        ).apply {
            duration = 4000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
            fillBefore = true
        }
        ivProgress.startAnimation(rotateAnimation)
    }

    override fun initData() {
        super.initData()
        // A missing status, or either of the two waiting statuses, starts processing through
        // forecastProcess. Any other status name goes straight to forecastProcessing, so an
        // already-started report is resumed instead of re-created.
        when (status) {
            null -> {
                mViewModel.forecastProcess(forecastId)
            }
            FaceReportStatusEnum.WAIT_ANALYZE.name, FaceReportStatusEnum.WAIT_UPLOAD_PHOTO.name -> {
                mViewModel.forecastProcess(forecastId)
            }
            else -> {
                mViewModel.forecastProcessing(forecastId)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_face_detector
    }

    /**
     * Delivered on the main thread, so finish is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun makeFaceReportSuccessEvent(event: MakeFaceReportSuccessEvent) {
        finish()
    }

    /**
     * Highlights stage headers cumulatively. Index 0 bolds the first label, 1 restyles the second,
     * and 2 restyles the second again plus the third. A jump to stage three therefore still shows
     * stage two as done.
     */
    private fun setFaceDetectorProgress(progressIndex: Int) {
        when (progressIndex) {
            0 -> {
                tv_face_saniwa_features.paint.isFakeBoldText = true
            }
            1 -> {
                tv_face_facial_features.paint.isFakeBoldText = true
                tv_face_facial_features.setTextColor(getColorCompat(R.color.white))
                tv_face_facial_features.text = "定位五官"
                view_face_facial_features.setBackgroundResource(R.color.color7241EB)
            }
            2 -> {
                tv_face_facial_features.paint.isFakeBoldText = true
                tv_face_facial_features.text = "定位五官"
                view_face_facial_features.setBackgroundResource(R.color.color7241EB)
                tv_face_facial_features.setTextColor(getColorCompat(R.color.white))


                tv_face_composite_analysis.setTextColor(getColorCompat(R.color.white))
                tv_face_composite_analysis.paint.isFakeBoldText = true
                tv_face_composite_analysis.text = "综合分析"
                view_face_composite_analysis.setBackgroundResource(R.color.color7241EB)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        ivScan.clearAnimation()
        ivProgress.clearAnimation()
        // Dropping all pending messages stops the tick chain. Otherwise a queued tick could touch
        // views or start MakeFaceReportActivity after this screen is destroyed.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
