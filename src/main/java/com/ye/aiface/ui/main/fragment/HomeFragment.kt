/*
 * Home screen fragment that binds the home layout to a HomeViewModel and an
 * AllReportEntranceViewModel, both obtained in initView. Clicks and lifecycle callbacks call
 * view-model methods, and the observers registered in dataObserver react to the results by
 * updating text, starting the marquee and banner, or opening report, unlock or agreement screens.
 * Starting a new face report goes through login, then agreement, then CheckReportActivity.
 * onResume and onStop start and stop the animated views, and onResume and onPause toggle the view
 * model's loop-query flag.
 */
package com.ye.aiface.ui.main.fragment

import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.drawToBitmap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.core.mvvm.StatusObserver
import com.elrerix.base.tools.StatusBarUtil
import com.xiaweizi.marquee.MarqueeTextView
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessFragment
import com.ye.aiface.source.entity.response.MarqueeInfo
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.ui.adapter.HomeBannerAdapter
import com.ye.aiface.ui.adapter.MarqueeAdapter
import com.ye.aiface.ui.face.AgreementActivity
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.main.widget.SharePopupWindow
import com.ye.aiface.ui.report.AllReportEntranceViewModel
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.ui.report.item.EmotionReportActivity
import com.ye.aiface.ui.report.item.EmotionReportUnlockActivity
import com.ye.aiface.ui.report.item.WorkReportUnlockActivity
import com.ye.aiface.utils.CommonUtils
import com.ye.aiface.widget.marquee.MarqueeView
import com.youth.banner.Banner

import java.io.File

class HomeFragment : BusinessFragment<HomeViewModel>(), AgreementPopupWindow.OnNextButtonClick,
    View.OnClickListener, SharePopupWindow.OnSharePopupWindowListener {
    /**
     * Assigned in initView; the marquee observer uses it, so it must be set before marqueeLiveData
     * delivers a list.
     */
    private lateinit var mMarqueeAdapter: MarqueeAdapter

    /**
     * Built on first use with this fragment as its callback, so the first access needs the
     * fragment attached to a context.
     */
    private val mAgreementPopupWindow: AgreementPopupWindow by lazy {
        AgreementPopupWindow(context!!, this)
    }

    private val mSharePopupWindow: SharePopupWindow by lazy {
        SharePopupWindow(context!!, this)
    }

    private val mWebViewClient = object : WebViewClient() {
    }

    private val mWebChromeClient = object : WebChromeClient() {
    }


    private lateinit var allReportEntranceViewModel: AllReportEntranceViewModel


    override fun getLayoutId() = R.layout.fragment_home

    /**
     * Reached from the agreement popup; the checkbox state decides whether to proceed or only show
     * a toast.
     */
    override fun onAgreeClick(tick: Boolean, view: View) {
        if (tick) {
            mAgreementPopupWindow.dismiss()
            // The agreement is recorded before navigating, so the next addFaceReport call goes
            // straight to CheckReportActivity.
            mViewModel.agreeAgreement()
            startActivity(Intent(context, CheckReportActivity::class.java))
        } else {
            showMessage("请同意隐私协议哦！")
        }
    }

    override fun doQueryAgreement(view: View) {
        mAgreementPopupWindow.dismiss()
        startActivity(Intent(context, AgreementActivity::class.java))
    }

    /**
     * Renders the share view as it is drawn now; androidx drawToBitmap requires the view to be
     * laid out. The saved file's path comes back later through saveShareImageSuccess.
     */
    override fun setOnLongClick(shareView: View) {
        mViewModel.saveReportImage(shareView.drawToBitmap())
        mSharePopupWindow.dismiss()
    }

    override fun initView() {
        // Both view models are fetched before super.initView() and before any view lookup below.
        mViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        allReportEntranceViewModel =
            ViewModelProviders.of(this).get(AllReportEntranceViewModel::class.java)
        super.initView()

        val refreshSmart = requireView().findViewById<SwipeRefreshLayout>(R.id.smartRefresh)
        refreshSmart.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData()
                // The spinner is cleared on a fixed 2000 ms timer, not when the requests finish;
                // by then the view may be gone.
                requireView().findViewById<SwipeRefreshLayout>(R.id.smartRefresh)
                    .postDelayed(object : Runnable {
                        override fun run() {
                            view?.findViewById<SwipeRefreshLayout>(R.id.smartRefresh)
                                ?.setRefreshing(false)
                        }
                    }, 2000)
            }
        })
        val btnFaceReport = requireView().findViewById<Button>(R.id.btnFaceReport)
        btnFaceReport.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The result arrives through isLoginLiveData, whose observer calls addFaceReport
                // whatever the value.
                mViewModel.checkLogin()
            }
        })
        mMarqueeAdapter = MarqueeAdapter()
        requireView().findViewById<MarqueeView>(R.id.marqueeViewReport)
            .setAdapter(mMarqueeAdapter)

        requireView().findViewById<Button>(R.id.tv_face_report_add)
            .setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.iv_home_my_report).setOnClickListener(this)
        // 工作情绪报告
        requireView().findViewById<ImageView>(R.id.iv_home_work).setOnClickListener(this)
        // 情绪报告
        requireView().findViewById<ImageView>(R.id.iv_home_emotion).setOnClickListener(this)
        // 我的添加的报告
        requireView().findViewById<ImageView>(R.id.iv_home_my_add_report)
            .setOnClickListener(this)

        requireView().findViewById<MarqueeTextView>(R.id.tvContent).startScroll()

        StatusBarUtil.setPadding(
            activity,
            requireView().findViewById<View>(R.id.toolbar_home)
        )
        // First loads of report total and banner happen once per view creation; marquee, security
        // text and user reports reload on every resume in loadData.
        loadTopUI()
        mViewModel.getReportTotal()
        mViewModel.getBanner()
    }

    private fun loadTopUI() {
    }

    /**
     * Together with onStop this pairs start and stop for the marquee, banner and scrolling text,
     * and refreshes the login layout on each return.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.isLoopQueryReportEnable = true
        isLogin()
        loadData()
        requireView().findViewById<MarqueeView>(R.id.marqueeViewReport)
            .start()
        requireView().findViewById<Banner<String, HomeBannerAdapter>>(R.id.banner).start()
        requireView().findViewById<MarqueeTextView>(R.id.tvContent).resumeScroll()

    }

    override fun onRetry() {
        super.onRetry()
        loadData()
    }

    /**
     * Shared by onResume, onRetry and pull-to-refresh. Marquee and security text load for
     * everyone, while per-user reports are requested only when the view model reports a login.
     */
    fun loadData() {
        mViewModel.getMarquee()
        mViewModel.getSecurityInfo()
        if (mViewModel.isLogin()) {
            allReportEntranceViewModel.getReportByUser()
        }
    }

    /**
     * Uses the nullable view, so calling these while the fragment has no view does nothing instead
     * of failing.
     */
    fun showFragment() {
        view?.findViewById<MarqueeView>(R.id.marqueeViewReport)?.start()
    }

    fun hideFragment() {
        view?.findViewById<MarqueeView>(R.id.marqueeViewReport)?.pause()
    }

    /**
     * Unlike showFragment, uses requireView, so this relies on the view still existing when onStop
     * runs.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<MarqueeView>(R.id.marqueeViewReport).pause()
        requireView().findViewById<Banner<String, HomeBannerAdapter>>(R.id.banner).stop()
        requireView().findViewById<MarqueeTextView>(R.id.tvContent).stopScroll()

    }


    /**
     * Shows exactly one of the two layouts: logged in shows layout_home_login and hides
     * layout_home_not_login, otherwise the reverse.
     */
    private fun isLogin() {
        if (mViewModel.isLogin()) {
            requireView().findViewById<View>(R.id.layout_home_login).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.layout_home_not_login).visibility =
                View.GONE
        } else {
            requireView().findViewById<View>(R.id.layout_home_login).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.layout_home_not_login).visibility =
                View.VISIBLE
        }
    }

    /**
     * Every observer uses the fragment as lifecycle owner, so updates are delivered only while it
     * is at least started.
     */
    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        allReportEntranceViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.reportTotalCountLiveData.observe(this, Observer {
            // Wraps the count in fixed text; an emission of 12 places 12 between the prefix and
            // suffix.
            requireView().findViewById<TextView>(R.id.tv_report_make_quantity).text = "已生成" + it + "份"
        })
        mViewModel.marqueeLiveData.observe(this, object : Observer<List<MarqueeInfo>> {
            override fun onChanged(list: List<MarqueeInfo>?) {
                // Each new list replaces the adapter data, and the marquee is restarted to show
                // it.
                mMarqueeAdapter.setNewData(list!!)
                requireView().findViewById<MarqueeView>(R.id.marqueeViewReport)
                    .start()
            }
        })
        mViewModel.isLoginLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(isLogin: Boolean?) {
                addFaceReport()
            }

        })
        mViewModel.saveShareImageSuccess.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                CommonUtils.sendBroadcastFileChange(this@HomeFragment.context, File(t!!))
            }
        })
        mViewModel.securityInfoLiveData.observe(this, object : Observer<String> {
            override fun onChanged(securityInfo: String?) {
                // A null value clears the text to an empty string.
                requireView().findViewById<MarqueeTextView>(R.id.tvContent).text =
                    securityInfo ?: ""
            }
        })
        allReportEntranceViewModel.myReportCountLiveData.observe(this, object : Observer<Long> {
            override fun onChanged(t: Long) {
                requireView().findViewById<TextView>(R.id.tvMyReportCount).text = t.toString()
            }
        })

        // Fired after getFirstReportDetail(0). No report, or status LOCKED or WAIT_PAY, opens the
        // emotion unlock screen with the value (possibly null); any other status opens the report
        // with type 0.
        allReportEntranceViewModel.emotionLiveData.observe(this, object : Observer<FaceFeatureInfo> {
            override fun onChanged(t: FaceFeatureInfo?) {
                if (t == null) {
                    EmotionReportUnlockActivity.jump(context!!, t)
                } else {
                    if (t.status == "LOCKED" || t.status == "WAIT_PAY") {
                        EmotionReportUnlockActivity.jump(context!!, t)
                    } else {
                        jumpItemReportItem(0)
                    }
                }
            }
        })

        // Same rule as the emotion observer for the work report requested with type 1: null,
        // LOCKED or WAIT_PAY leads to WorkReportUnlockActivity, anything else to
        // jumpItemReportItem(1).
        allReportEntranceViewModel.businessLiveData.observe(this, object : Observer<FaceFeatureInfo> {
            override fun onChanged(t: FaceFeatureInfo?) {
                if (t == null) {
                    WorkReportUnlockActivity.jump(context!!, t)
                } else {
                    if (t.status == "LOCKED" || t.status == "WAIT_PAY") {
                        WorkReportUnlockActivity.jump(context!!, t)
                    } else {
                        jumpItemReportItem(1)
                    }
                }
            }
        })

        // Fired after getFirstFaceReportId. A positive id, such as 5, opens that report's detail
        // marked as the first report; null or 0 falls back to starting a new report.
        mViewModel.firstFaceReportIdLiveData.observe(this, Observer {
            if (it != null && it > 0) {
                val intent = Intent(context, FaceReportDetailActivity::class.java)
                intent.putExtra("forecastId", it)
                intent.putExtra("isFirstReport", true)
                startActivity(intent)
            } else {
                addFaceReport()
            }
        })

        mViewModel.bannerListData.observe(this, Observer {
            // A new adapter is created for each emitted list, then the banner is restarted.
            requireView().findViewById<Banner<String, HomeBannerAdapter>>(R.id.banner).setAdapter(HomeBannerAdapter(this.context!!, it))
            requireView().findViewById<Banner<String, HomeBannerAdapter>>(R.id.banner).start()
        })
    }

    /**
     * Reached from the add button, the login result and the empty first-report case. Without a
     * recorded agreement the popup is shown, centred on the report count text, and only if it
     * isn't already showing, so repeated triggers don't stack it.
     */
    private fun addFaceReport() {
        if (mViewModel.isAgreeAgreement()) {
            startActivity(Intent(context, CheckReportActivity::class.java))
        } else {
            if (!mAgreementPopupWindow.isShowing) {
                mAgreementPopupWindow.showAtLocationCenter(requireView().findViewById<TextView>(R.id.tv_report_make_quantity))
            }
        }
    }

    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onFinish() {
    }

    /**
     * Business errors from either StatusObserver are shown as a toast with the status message.
     */
    override fun onBusinessCodeError(errorData: StatusInfo) {
        showMessage(errorData.message)
    }

    /**
     * Ids not listed here are ignored. The report entries only start requests; navigation happens
     * in the matching observers in dataObserver.
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            // 添加面相报告
            R.id.tv_face_report_add -> {
                addFaceReport()
            }
            // 我的面相报告
            R.id.iv_home_my_report -> {
                mViewModel.getFirstFaceReportId()
            }

            // 工作情绪报告
            R.id.iv_home_work -> {
                // Type 1 is the work report and is answered on businessLiveData; type 0 below is
                // answered on emotionLiveData.
                allReportEntranceViewModel.getFirstReportDetail(1)
            }
            // 情绪报告
            R.id.iv_home_emotion -> {
                allReportEntranceViewModel.getFirstReportDetail(0)

            }
            // 我的添加的报告
            R.id.iv_home_my_add_report -> {
                // Opens the list of added reports filtered to the ALL type.
                startActivity(
                    Intent(
                        context!!,
                        MyAddsFaceReportActivity::class.java
                    ).putExtra("type", MyAddsFaceReportActivity.Types.ALL.type)
                )
            }
        }
    }

    // 跳转到报告详情
    private fun jumpItemReportItem(type: Int) {
        // Both types open EmotionReportActivity, and only the type extra (0 or 1) tells the screen
        // which report to show.
        var intent = Intent()
        intent.putExtra("type", type)
        if (type == 0) {
            intent.setClass(context!!, EmotionReportActivity::class.java)
        } else {
            intent.setClass(context!!, EmotionReportActivity::class.java)
        }
        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        // Cleared when paused and set again in onResume, so the flag is true only while the
        // fragment is resumed.
        mViewModel.isLoopQueryReportEnable = false
    }

}
