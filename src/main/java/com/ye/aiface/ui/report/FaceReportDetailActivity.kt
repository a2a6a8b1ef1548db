/*
 * Shows a paid face-reading report. It reads the report id and its options from the launching
 * Intent, then asks the view model on every resume whether the report must be paid for, and either
 * shows a payment dialog or loads the report. Report data flows through LiveData observers into
 * setUI, which draws the face image with feature points, score rows, eye/nose/mouth cards, the
 * five-elements panel and the lock state of the career and emotion sections. Orders are created
 * through the view model, and its order LiveData either opens PayActivity or pays in place through
 * PayViewModel. The isTouchAllOpen flag is shared by setUI, openUnlockAll and the scroll touch
 * listener, and decides whether swipes are swallowed and turned into an unlock prompt.
 */
package com.ye.aiface.ui.report

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.fastjson.JSON
import com.elrerix.base.constants.BusinessCodeEnum
import com.elrerix.base.constants.FaceFeatureEnum
import com.elrerix.base.constants.FaceFeatureStatusEnum
import com.elrerix.base.constants.FaceReportStatusEnum
import com.elrerix.base.constants.PayMethod
import com.elrerix.base.constants.getFeatureNameByType
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.core.mvvm.StatusObserver
import com.elrerix.base.tools.StatusBarUtil
import com.elrerix.widget.view.ScoreProgressView
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.toTransformAccuracy2
import com.ye.aiface.event.EventsLogger
import com.ye.aiface.source.entity.event.PaySuccessEvent
import com.ye.aiface.source.entity.response.ErrorMessageInfo
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo
import com.ye.aiface.source.entity.response.report.OptionFeeInfo
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.pay.PayActivity
import com.ye.aiface.ui.pay.PayViewModel
import com.ye.aiface.ui.report.item.EmotionReportActivity
import com.ye.aiface.ui.report.item.EmotionReportUnlockActivity
import com.ye.aiface.ui.report.item.WorkReportUnlockActivity
import com.ye.aiface.utils.reportJumpTo
import com.ye.aiface.widget.CommonDialog
import com.ye.aiface.widget.NewReportPayDialog

import kotlinx.android.synthetic.main.activity_face_report_detail_change.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen for one report identified by forecastId. Its FaceReportDetailViewModel supplies
 * statusData and the report, order, countdown, pay-prompt, fee and feature LiveData observed in
 * dataObserver.
 */
class FaceReportDetailActivity : BusinessActivity<FaceReportDetailViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_face_report_detail_change
    }

    /**
     * Assigned in initView; every use goes through a safe call, so a use made while it is still
     * null does nothing.
     */
    private var payViewModel: PayViewModel? = null

    /**
     * Local image path from the "ImagePath" extra; when present, setUI keeps it and does not
     * switch to the report's faceUrl.
     */
    private var imagePath: String? = null

    /**
     * Report id from the Intent, 0 when the extra is absent; it is passed unchanged to
     * checkReportPay, createOrder and the EmotionReportActivity extras.
     */
    private var forecastId = 0

    //是否首次提交获取分析结果
    private var isFirstReport = false

    // 报告类型
    private var type = MyAddsFaceReportActivity.Types.ALL.type

    //是否触底打开全部
    private var isTouchAllOpen = false

    //鼻子数据
    private var noseFeatureData: FaceFeatureInfo? = null

    // 面相分析报告对象
    private var mFaceReportDetailInfo: FaceReportDetailInfo? = null

    /**
     * Created once by showPayDialog with the message passed on that first call, then reused by
     * later calls.
     */
    private var commonDialog: CommonDialog? = null

    /**
     * Wires each LiveData to the screen; one StatusObserver instance serves the status data of
     * both view models.
     */
    override fun dataObserver() {
        val statusObserver = StatusObserver(this)
        mViewModel.statusData.observe(this, statusObserver)
        // 面相分析结果
        mViewModel.faceReportDetailInfoLiveData.observe(this, object : Observer<FaceReportDetailInfo> {
            override fun onChanged(t: FaceReportDetailInfo?) {
                // A null report is handled like a missing one: the user is sent to
                // CheckReportActivity and this screen closes.
                if (t == null) {
                    // 没有获取到面相报告的时候，显示提示，打开我要添加页面，finish当前页面
                    showMessage("未获取到报告信息，去添加一份吧!")
                    startActivity(Intent(this@FaceReportDetailActivity, CheckReportActivity::class.java))
                    finish()
                } else {
                    // A report without ownerName is not drawn here; it is passed with the current
                    // type to reportJumpTo.
                    if (t.ownerName.isNullOrEmpty()) {
                        reportJumpTo(t, type)
                    } else {
                        setUI(t)
                    }
                }
            }
        })


        // 购买订单信息，去支付界面继续支付
        mViewModel.orderInfoLiveData.observe(this, object : Observer<FaceReportDetailViewModel.OrderData> {
            override fun onChanged(t: FaceReportDetailViewModel.OrderData) {
                // With no pay method the order goes to PayActivity. With a method, set by the
                // NewReportPayDialog buttons, the order is paid in place through PayViewModel.
                if (t.payMethod == null) {
                    PayActivity.jump(this@FaceReportDetailActivity, t.type, t.orderInfo, t.payMethod?.type)
                } else {
                    payViewModel?.payOrder(t.payMethod ?: throw NullPointerException(), t.orderInfo)
                }
            }
        })
        // 订单有剩余折扣的时候，显示优惠倒计时
        mViewModel.countdownDateLiveData.observe(this, object : Observer<String> {
            override fun onChanged(s: String?) {
                // Posted with runOnUiThread; the label is put before whatever string the view
                // model emits, and a null value is printed as "null" by the string template.
                runOnUiThread {
                    val tvDiscountCountdown = findViewById<TextView>(R.id.tvDiscountCountdown)
                    tvDiscountCountdown.text = "优惠倒计时：$s"
                }
            }
        })
        // 显示支付文案
        mViewModel.payPromptLiveData.observe(this, object : Observer<String> {
            // Each emitted prompt goes to showPayDialog, which keeps the text of its first call.
            override fun onChanged(t: String) {
                showPayDialog(t)
            }
        })

        // 验证当前报告需要支付金额
        mViewModel.newReportPayLiveData.observe(this, object : Observer<OptionFeeInfo> {
            // Result of checkReportPay. A positive amount means the report must be paid for before
            // it is viewed; a null or zero amount loads it directly. Example: amount 9.9f opens
            // the fee dialog, while a null amount becomes 0.0f and goes to getData.
            override fun onChanged(t: OptionFeeInfo?) {
                if (t == null) {
                    throw NullPointerException()
                }
                if ((t.amount ?: 0.0f) > 0f) {
                    // 显示支付金额，可以点击支付弹出支付界面
                    showNewReportPayDialog(t)
                } else {
                    // 直接获取分析结果
                    getData()
                }
            }
        })

        // 支付订单
        payViewModel?.statusData?.observe(this, statusObserver)

        // 支付失败结果
        payViewModel?.payFailLiveData?.observe(this, object : Observer<String> {
            // A null message falls back to a default failure text.
            override fun onChanged(t: String?) {
                showMessage(t ?: "支付失败")
            }
        })
        // 支付成功结果
        payViewModel?.paySuccessLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // On success the fee dialog is dismissed and checkReportPay runs again, so a fee
                // that is now zero leads on into getData.
                if (mNewReportPayDialog != null) {
                    mNewReportPayDialog?.dismiss()
                }
                showMessage(t ?: "支付成功")
                mViewModel.checkReportPay(forecastId)
            }
        })


        mViewModel.faceFeatureInfoLiveData.observe(this, object : Observer<FaceFeatureInfo> {
            // A null feature is handled like a missing report. Otherwise EmotionReportActivity
            // opens with the same extras that getData builds, and this screen stays open.
            override fun onChanged(t: FaceFeatureInfo?) {
                if (t == null) {
                    showMessage("未获取到报告信息，去添加一份吧!")
                    startActivity(Intent(this@FaceReportDetailActivity, CheckReportActivity::class.java))
                    finish()
                } else {
                    val intent = Intent()
                    // The "type" extra is 1 only for the BUSINESS report type and 0 for every
                    // other type; "featureType" carries the raw type.
                    val isBusiness = type == MyAddsFaceReportActivity.Types.BUSINESS.type
                    intent.putExtra("type", if (isBusiness) 1 else 0)
                    intent.putExtra("featureType", type)
                    intent.putExtra("forecastId", forecastId)
                    intent.setClass(this@FaceReportDetailActivity, EmotionReportActivity::class.java)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Delivered on the main thread while registered, from initView until onDestroy. It reloads the
     * report directly and skips the fee check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        getData()
    }

    /**
     * The error message is parsed as a JSON ErrorMessageInfo. Two codes are handled here; any
     * other code, and any failure to parse, goes to the base handler.
     */
    override fun onBusinessCodeError(errorData: StatusInfo) {
        try {
            val errorMessageInfo = JSON.parseObject(errorData.message, ErrorMessageInfo::class.java)
            if (errorMessageInfo.error == BusinessCodeEnum._00039.code) {
                // Creates an "INTO_DETAIL" order for this report; the result arrives through
                // orderInfoLiveData.
                mViewModel.createOrder(forecastId, 0, "INTO_DETAIL", "INTO_DETAIL")
            } else if (errorMessageInfo.error == BusinessCodeEnum._00029.code) {// 跳转到添加报告页面
                // Handled like a missing report: the user is sent to CheckReportActivity and this
                // screen closes.
                showMessage("未获取到报告信息，去添加一份吧!")
                startActivity(Intent(this@FaceReportDetailActivity, CheckReportActivity::class.java))
                finish()
            } else {
                super.onBusinessCodeError(errorData)
            }
        } catch (e: Exception) {
            super.onBusinessCodeError(errorData)
        }
    }

    /**
     * Defaults when extras are missing: id 0, no image, not a first report, and the ALL type.
     */
    override fun initParameters() {
        super.initParameters()

        forecastId = intent.getIntExtra("forecastId", 0)
        imagePath = intent.getStringExtra("ImagePath")
        isFirstReport = intent.getBooleanExtra("isFirstReport", false)
        type = intent.getIntExtra("type", MyAddsFaceReportActivity.Types.ALL.type)
    }

    override fun initView() {
        setLeftImageBack()
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        StatusBarUtil.setPadding(this, include2)

        // Both view models come from ViewModelProviders scoped to this activity, so they are kept
        // across configuration changes.
        mViewModel = ViewModelProviders.of(this).get(FaceReportDetailViewModel::class.java)

        payViewModel = ViewModelProviders.of(this).get(PayViewModel::class.java)

        // 初始化设置遮盖的背景颜色
        faceView.setFaceCoverBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue122140))

        // 本地设置的图片
        imagePath?.run { faceView.setFaceImagePath(this) }

        // 添加面相检测设置图片的宽度
        faceView.setFaceImageWidth(200f)

        setIsTouchAll()
    }

    /**
     * Until everything is unlocked, the listener consumes every touch so the NestedScrollView
     * cannot scroll, and a finger lifted higher than it went down asks for the unlock prompt.
     * Example: down at y=800 and up at y=300 calls getPayPrompt; down at 300 and up at 800 does
     * nothing.
     */
    private fun setIsTouchAll() {
        nestedScrollView.setOnTouchListener(object : View.OnTouchListener {
            // Kept in the listener object so the ACTION_DOWN position reaches the matching
            // ACTION_UP.
            var startY = 0f
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (!isTouchAllOpen) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> startY = event.y
                        MotionEvent.ACTION_UP -> if (startY > event.y) {
                            mViewModel.getPayPrompt()
                        }
                    }
                }
                // Returning true consumes the event; once isTouchAllOpen is set, false lets the
                // scroll view handle it.
                return !isTouchAllOpen
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from PayActivity, so the fee check and the
        // load that may follow repeat each time.
        mViewModel.checkReportPay(forecastId)
    }

    /**
     * The ALL type loads the report on this screen; every other type forwards to
     * EmotionReportActivity and closes this one.
     */
    private fun getData() {
        if (type == MyAddsFaceReportActivity.Types.ALL.type) {
            //此处触发获取总面相结果
            EventsLogger.logEvent("EVENT_GET_GENERAL_RESULT")
            // isFirstReport chooses getFirstFaceReportDetail, which takes no id, over
            // getReportByUserName(forecastId).
            if (isFirstReport)
                mViewModel.getFirstFaceReportDetail()
            else
                mViewModel.getReportByUserName(forecastId)
        } else {
            val isBusiness = type == MyAddsFaceReportActivity.Types.BUSINESS.type
            val intent = Intent()
            intent.putExtra("type", if (isBusiness) 1 else 0)
            intent.putExtra("featureType", type)
            intent.putExtra("forecastId", forecastId)
            intent.setClass(this, EmotionReportActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Sets the flag the touch listener reads and hides the unlock-all panel.
     */
    private fun openUnlockAll() {
        isTouchAllOpen = true
        findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.GONE
    }

    fun btnNoseUnlockReport(view: View) {
        // Does nothing until setUI has stored noseFeatureData. The order uses the report id, or 0
        // if no report is loaded, together with the nose feature's own id.
        noseFeatureData?.run { mViewModel.createOrder(mFaceReportDetailInfo?.id ?: 0, id, "FEATURE", FaceFeatureEnum.NOSE.type) }
    }

    fun btnUnlockAll(view: View) {
        // With no report loaded yet the order is created for the screen's forecastId.
        mViewModel.createOrder(mFaceReportDetailInfo?.id ?: forecastId, 0, "FORECAST", "ALL")
    }

    /**
     * Uses the first BUSINESS_DETAIL feature of the loaded report; with no report or no such
     * feature the click does nothing. A locked feature goes to WorkReportUnlockActivity, and an
     * active one opens EmotionReportActivity with type 1.
     */
    fun btnUnlockWork(view: View) {
        var info: FaceFeatureInfo? = null
        mFaceReportDetailInfo?.featureList?.run {
            for (f in this) {
                if (f.type == FaceFeatureEnum.BUSINESS_DETAIL.type) {// 判断是事业详解
                    info = f
                    break
                }
            }
        }
        info?.run {
            if (status != FaceFeatureStatusEnum.ACTIVE.name)
                WorkReportUnlockActivity.jump(this@FaceReportDetailActivity, this)
            else {
                val intent = Intent(this@FaceReportDetailActivity, EmotionReportActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }
        }
    }

    /**
     * Same lookup for EMOTIONAL_DETAIL. A locked feature goes to EmotionReportUnlockActivity, and
     * an active one opens EmotionReportActivity without extras.
     */
    fun btnUnlockEmotion(view: View) {
        var info: FaceFeatureInfo? = null
        mFaceReportDetailInfo?.featureList?.run {
            for (f in this) {
                if (f.type == FaceFeatureEnum.EMOTIONAL_DETAIL.type) {// 判断是情感详解
                    info = f
                    break
                }
            }
        }
        info?.run {
            if (status != FaceFeatureStatusEnum.ACTIVE.name)
                EmotionReportUnlockActivity.jump(this@FaceReportDetailActivity, this)
            else {
                val intent = Intent(this@FaceReportDetailActivity, EmotionReportActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Retry reloads directly instead of running checkReportPay again.
     */
    override fun onRetry() {
        super.onRetry()
        getData()
    }

    /**
     * 显示面相报告详情
     */
    private fun setUI(faceReportDetailInfo: FaceReportDetailInfo) {
        // 保存面向报告对象
        mFaceReportDetailInfo = faceReportDetailInfo
        // 用户名字
        tvUserName.text = "${faceReportDetailInfo.ownerName}的面相报告"
        // 面相概述
        fdFace.setTitle("面相概述")
        // 通过字符串的切割，只保留面部的坐标信息，传给绘制的view
        faceView.setFaceRect(faceReportDetailInfo.faceRect.replace("[", "").replace("]", "").split(",").map { it.toInt() })
        // 没有本地图片时使用报告中的图片
        if (faceReportDetailInfo.faceUrl != null && imagePath == null) {
            faceView.setFaceImagePath(faceReportDetailInfo.faceUrl)
        }
        // Only the seven face-part types reach the score list, in featureList order.
        val listInFeature = ArrayList<FaceFeatureInfo>()
        val listFeature = faceReportDetailInfo.featureList
        listInFeature.addAll(listFeature.filter {
            (it.type == FaceFeatureEnum.EYE.type ||
                    it.type == FaceFeatureEnum.EYEBROW.type ||
                    it.type == FaceFeatureEnum.NOSE.type ||
                    it.type == FaceFeatureEnum.MOUSE.type ||
                    it.type == FaceFeatureEnum.HEAD_TOP.type ||
                    it.type == FaceFeatureEnum.HEAD_MIDDLE.type ||
                    it.type == FaceFeatureEnum.HEAD_BOTTOM.type)
        })

        // 绘制面部器官部位
        // 进行过滤，去除其他没有坐标的部位
        val listPointFeature = listInFeature.filter { (it.type == FaceFeatureEnum.EYE.type || it.type == FaceFeatureEnum.EYEBROW.type
                || it.type == FaceFeatureEnum.NOSE.type || it.type == FaceFeatureEnum.MOUSE.type || it.type == FaceFeatureEnum.HEAD_TOP.type) }
            .sortedBy { it.centerPoint.y }


        // Points are set only for five types, HEAD_MIDDLE and HEAD_BOTTOM excluded, sorted from
        // top to bottom by centerPoint.y; the bitmap is built after the points are in place.
        faceView.setFeaturePoints(listPointFeature)
        faceView.createFaceBitmap()

        // 面相评分分析
        linearLayoutFaceScore.removeAllViews()
        // One score row per face-part feature. If a card type appears twice, it adds two rows, and
        // the later entry's texts replace the earlier ones on the card.
        listInFeature.forEach { f ->
            val name = getFeatureNameByType(f.type)
            val view = View.inflate(this, R.layout.item_face_feature_score, null) //引入 模板布局
            val scoreProgressView = view.findViewById<ScoreProgressView>(R.id.scoreProgressView)
            val tvFaceFeatureTitle = view.findViewById<TextView>(R.id.tvFaceFeatureTitle)
            tvFaceFeatureTitle.text = name
            scoreProgressView.setCurrentProgress(f.score)
            linearLayoutFaceScore.addView(view)//添加具体 视图

            when (f.type) {
                // 眼睛
                FaceFeatureEnum.EYE.type -> {
                    tv_eyes_tag.text = f.summary
                    tv_eyes_content.text = "\t\t\t\t${f.description}"
                    cardViewEye.visibility = View.VISIBLE
                    cardViewEye.setTitle("眼睛")
                }
                // 鼻子
                FaceFeatureEnum.NOSE.type -> {
                    // Stored for btnNoseUnlockReport.
                    noseFeatureData = f
                    // 显示标签
                    if (TextUtils.isEmpty(f.summary)) {
                        tv_nose_tag.visibility = View.INVISIBLE
                    } else {
                        tv_nose_tag.text = f.summary
                    }
                    // 显示文案详情
                    if (!TextUtils.isEmpty(f.description)) {
                        tv_nose_content.text = "\t\t\t\t${f.description}"
                    } else {
                        tv_nose_content.text = "\u63cf\u8ff0\u5185\u5bb9\u5475\u5475\u5475\u5475\u5475\u5475\u5475\u548c \u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8 \u5475\u5475\u5475\u5475\u5475\u5475\u5475\u5475\u5475\u5475\u5475\u5475\u5475\u5475 \u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u97e9\u56fd \u548c\u563b\u563b\u563b\u6211\u563b\u563b\u563b\u563b\u563b\u563b\u563b\u563b\u563b\u60f3\u793e\u533a\u670d\u52a1\u5230\u4f4d\u52a0 \u4f1a\u73ed\u56db\u5927\u884c\u6280\u672f\u90e8\u64e6\u62ed\u5e03\u63d2\u5361\u5f0f\u4e0d\u80fd\u5403\u5341\u5927\u5e02\u573a\u5723 \u8bde\u8282\u963f\u6309\u751f\u4ea7\u5927\u5e02\u573a\u5927\u5927\u5bb6\u8bb0\u5f97\u8bb0\u5f97\u3002"
                    }
                    cardViewNose.visibility = View.VISIBLE
                    cardViewNose.setTitle("鼻子")

                    // 鼻子是否解锁，没有解锁则显示遮盖界面
                    if (f.status == FaceFeatureStatusEnum.ACTIVE.name) {
                        rlNoseCover.visibility = View.GONE
                        // 解锁报告按钮
                        tvNoseUnlockReport.visibility = View.GONE
                    } else {
                        rlNoseCover.visibility = View.VISIBLE
                        // 解锁报告按钮
                        tvNoseUnlockReport.visibility = View.VISIBLE
                        // The discount counts only while activityEndTime, compared with
                        // System.currentTimeMillis, is still ahead. Example: unlockAmount 9.9 and
                        // discountAmount 3.0 give 6.9 before formatting during the activity, and
                        // 9.9 after it.
                        val money = if (f.activityEndTime > System.currentTimeMillis()) f.discountAmount else 0.0
                        tvNoseUnlockReport.text = "${(f.unlockAmount - money).toTransformAccuracy2()}元解锁鼻相解读"
                    }

                }
                // 嘴巴
                FaceFeatureEnum.MOUSE.type -> {
                    tv_mouth_tag.text = f.summary
                    tv_mouth_content.text = "\t\t\t\t${f.description}"
                    cardViewMouth.visibility = View.VISIBLE
                    cardViewMouth.setTitle("嘴巴")
                }
                else -> {
                }
            }
        }

        // 类型评分
        fdScore.setTitle("五官评分")
        // 五行面相
        fdWuXing.setTitle("五行面相")
        //总分
        tvFaceFeatureTotalScore.text = "${faceReportDetailInfo.score}"
        scoreProgressViewTotalFeature.setCurrentProgress(faceReportDetailInfo.score)
        // A null summary leaves the previous text in place.
        faceReportDetailInfo.summary?.run { tvFaceFeatureTotalType.text = this }

        //面相概述内容
        tvFaceDetail.text = "\t\t\t\t${faceReportDetailInfo.description}"


        //事业报告标题
        tvWorkReportTitle.text = resources.getString(R.string.text_face_work_report_by_name, faceReportDetailInfo.ownerName)
        tvEmotionReportTitle.text = resources.getString(R.string.text_face_emotion_report_by_name, faceReportDetailInfo.ownerName)
        //五行面
        for (f in faceReportDetailInfo.featureList) {

            // A second pass over all features handles the five-elements, career and emotion
            // sections. Lock state compares status with the ACTIVE name, so any other status
            // counts as locked.
            when (f.type) {
                FaceFeatureEnum.WU_XING.type -> {
                    tvWuXingTag.text = "${faceReportDetailInfo.ownerName}/${f.summary}"
                    if (f.description != null)
                        tvFiveElementsFaceDetail.text = "\t\t\t\t${f.description}"
                    setWuXing(f.summary, f.score)
                }
                FaceFeatureEnum.BUSINESS_DETAIL.type -> {
                    //事业详解
                    if (TextUtils.isEmpty(f.description)) {
                    }
                    if (f.status != FaceFeatureStatusEnum.ACTIVE.name) {
                        clWork.setBackgroundResource(R.mipmap.ic_work_lock_bg)
                        btnWorkReportLock.setBackgroundResource(R.drawable.selector_report_work_lock_btn)
                        ivWorkReportLock.setImageResource(R.mipmap.ic_work_lock)
                    } else {
                        clWork.setBackgroundResource(R.drawable.selector_face_detail_bg_radius_5)
                        btnWorkReportLock.setBackgroundResource(R.drawable.selector_face_report_unlock_button_bg)
                        btnWorkReportLock.setTextColor(ContextCompat.getColor(this@FaceReportDetailActivity, R.color.white))
                        ivWorkReportLock.setImageResource(R.mipmap.ic_unlock)
                        btnWorkReportLock.text = "查看报告"
                    }
                }
                FaceFeatureEnum.EMOTIONAL_DETAIL.type -> {
                    //情感详解
                    if (TextUtils.isEmpty(f.description)) {
                    }

                    if (f.status != FaceFeatureStatusEnum.ACTIVE.name) {
                        clEmotion.setBackgroundResource(R.mipmap.ic_emotion_lock_bg)
                        btnEmotionReportLock.setBackgroundResource(R.drawable.selector_report_work_lock_btn)
                        ivEmotionReportLock.setImageResource(R.mipmap.ic_emotion_lock)
                    } else {
                        clEmotion.setBackgroundResource(R.drawable.selector_face_detail_bg_radius_5)
                        btnEmotionReportLock.text = "查看报告"
                        btnEmotionReportLock.setBackgroundResource(R.drawable.selector_face_report_unlock_button_bg)
                        btnEmotionReportLock.setTextColor(ContextCompat.getColor(this@FaceReportDetailActivity, R.color.white))
                        ivEmotionReportLock.setImageResource(R.mipmap.ic_unlock)
                    }
                }
                else -> {
                }
            }
        }


        //  面相是否解锁完成
        if (faceReportDetailInfo.status == FaceReportStatusEnum.DONE.name) {
            // A DONE report hides the unlock panel and lets the scroll view scroll.
            constraintLayout.visibility = View.GONE
            isTouchAllOpen = true
        } else {
            //全部解锁
            constraintLayout.visibility = View.VISIBLE
            //原价
            tvOriginalPrice.text = "原价:￥${(faceReportDetailInfo.unlockAmount - faceReportDetailInfo.chargedAmount).toTransformAccuracy2()}"
            //判断是否有优惠时间
            val money = if (faceReportDetailInfo.activityEndTime > System.currentTimeMillis()) {
                val countdown = faceReportDetailInfo.discountAmount
                // The view model runs the countdown; its text comes back through
                // countdownDateLiveData.
                mViewModel.countdown(faceReportDetailInfo.activityEndTime)
                countdown
            } else {
                0.0
            }
            // Example: unlockAmount 29.9, chargedAmount 10.0 and an active discount of 5.0 show an
            // original price of 19.9 and a payable total of 14.9 before formatting.
            tvReportUnlockTotalMoney.text = "${(faceReportDetailInfo.unlockAmount - faceReportDetailInfo.chargedAmount - money).toTransformAccuracy2()}"
        }
        openUnlockAll()
    }

    /**
     * 设置五行的类型
     */
    private fun setWuXing(summary: String, score: Int) {
        // score and 100 - score split the two progress views; for example, 70 gives 70 on the left
        // and 30 on the right. The left icon is the first element found in the order 金, 木, 水, 火,
        // 土, and the right icon is the first other element in the inner order. Example: "木火" gives
        // mu on the left and fire on the right. A summary with fewer than two elements leaves one
        // or both icons unchanged.
        cpWuXingLeft.setProgress(score)
        cpWuXingRight.setProgress(100 - score)
        when {
            summary.contains("金") -> {
                ivWuXingLeft.setImageResource(R.mipmap.ic_wuxing_jin)
                when {
                    summary.contains("木") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_mu)
                    summary.contains("水") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_water)
                    summary.contains("火") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_fire)
                    summary.contains("土") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_soil)
                }
            }
            summary.contains("木") -> {
                ivWuXingLeft.setImageResource(R.mipmap.ic_wuxing_mu)
                when {
                    summary.contains("金") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_jin)
                    summary.contains("水") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_water)
                    summary.contains("火") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_fire)
                    summary.contains("土") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_soil)
                }
            }
            summary.contains("水") -> {
                ivWuXingLeft.setImageResource(R.mipmap.ic_wuxing_water)
                when {
                    summary.contains("木") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_mu)
                    summary.contains("金") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_jin)
                    summary.contains("火") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_fire)
                    summary.contains("土") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_soil)
                }
            }
            summary.contains("火") -> {
                ivWuXingLeft.setImageResource(R.mipmap.ic_wuxing_fire)
                when {
                    summary.contains("木") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_mu)
                    summary.contains("水") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_water)
                    summary.contains("金") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_jin)
                    summary.contains("土") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_soil)
                }
            }
            summary.contains("土") -> {
                ivWuXingLeft.setImageResource(R.mipmap.ic_wuxing_soil)
                when {
                    summary.contains("木") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_mu)
                    summary.contains("水") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_water)
                    summary.contains("火") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_fire)
                    summary.contains("金") -> ivWuXingRight.setImageResource(R.mipmap.ic_wuxing_jin)
                }
            }
        }
    }

    /**
     * Created once by showNewReportPayDialog from the first OptionFeeInfo, and dismissed in
     * onDestroy.
     */
    private var mNewReportPayDialog: NewReportPayDialog? = null

    private fun showNewReportPayDialog(optionFeeInfo: OptionFeeInfo) {
        // Later calls reuse the existing dialog together with the OptionFeeInfo it was built with.
        if (mNewReportPayDialog == null) {
            mNewReportPayDialog = NewReportPayDialog(
                this, optionFeeInfo, object : NewReportPayDialog.NewReportPayOnClickListener {
                    override fun onBack(dialog: Dialog) {
                        // Backing out of the fee dialog closes the whole screen.
                        finish()
                    }

                    override fun onWxPay(dialog: Dialog) {
                        // Each pay button creates an INTO_DETAIL order with its pay method;
                        // orderInfoLiveData then sends it to payViewModel.payOrder.
                        mViewModel.createOrder(forecastId, 0, "INTO_DETAIL", "INTO_DETAIL", PayMethod.WX)
                    }

                    override fun onAliPay(dialog: Dialog) {
                        mViewModel.createOrder(forecastId, 0, "INTO_DETAIL", "INTO_DETAIL", PayMethod.ALIPAY)
                    }

                    override fun onGooglePay(dialog: Dialog) {
                        mViewModel.createOrder(forecastId, 0, "INTO_DETAIL", "INTO_DETAIL", PayMethod.GOOGLE)
                    }

                })
        }
        // The dialog is shown only when it exists and is not already showing; a null dialog counts
        // as showing.
        if (!(mNewReportPayDialog?.isShowing ?: true)) {
            mNewReportPayDialog?.show()
        }
    }

    /**
     * 显示解锁全部的提示弹窗
     */
    private fun showPayDialog(message: String = "想看全部内容 '眼睛'、''鼻子'、'嘴巴'等部位的分析报告？，解锁全部可查看全部内容哦！") {
        if (commonDialog == null) {
            commonDialog = CommonDialog.newBuilder(this)
                .setContentGravity(Gravity.LEFT)
                .setMessage(message)
                .setPositiveButton("我知道了", object : CommonDialog.OnClickListener {
                    // Confirming dismisses the dialog and follows the same path as the unlock-all
                    // button.
                    override fun onClick(dialog: CommonDialog?) {
                        dialog!!.dismiss()
                        btnUnlockAll(tvReportUnlockAll)
                    }
                })
                .create()
        }
        commonDialog?.run {
            if (!isShowing) {
                show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Dismissing here keeps the fee dialog from staying attached to a destroyed window.
        mNewReportPayDialog?.dismiss()
    }
}
