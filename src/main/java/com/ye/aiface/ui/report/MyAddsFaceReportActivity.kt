/*
 * Shows a pull-to-refresh list of face reports from FaceReportListViewModel. A tap on a row opens
 * that report through reportJumpTo, and the add button starts CheckReportActivity. Both pass on
 * the "type" value read from the intent. loadData turns the refresh spinner on and requests the
 * list. The faceReportLiveData observer then replaces the adapter contents and turns the spinner
 * off, and a business-code error also turns it off. dataObserver reads mViewModel, which initView
 * assigns, so initView must run first.
 */
package com.ye.aiface.ui.report

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elrerix.base.adapter.QuickAdapter
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.core.mvvm.StatusObserver
import com.elrerix.base.tools.StatusBarUtil
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.setTextTitle
import com.ye.aiface.source.entity.response.report.FaceReportDetailInfo
import com.ye.aiface.ui.adapter.MyAddsFaceReportAdapter
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.utils.reportJumpTo
import kotlinx.android.synthetic.main.activity_my_adds_face_report.*

class MyAddsFaceReportActivity : BusinessActivity<FaceReportListViewModel>() {

    // type is the Int carried in the "type" extras and passed to reportJumpTo; featureType is the
    // string that EmotionReportActivity sends as the feature type for BUSINESS and EMOTION.
    enum class Types(val featureType: String, val type: Int) {
        ALL("ALL", 0),
        BUSINESS("BUSINESS_DETAIL", 1),
        EMOTION("EMOTIONAL_DETAIL", 2)
    }

    private val mAdapter: MyAddsFaceReportAdapter by lazy { MyAddsFaceReportAdapter() }
    // Defaults to ALL (0) until initParameters reads the extra.
    private var type = Types.ALL.type

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.faceReportLiveData.observe(this, Observer<List<FaceReportDetailInfo>> {
            // The list replaces the previous contents rather than appending, and a null value
            // would throw here.
            mAdapter.setNewData(it!!)
            // Clearing the spinner here ends the refresh that loadData started.
            findViewById<SwipeRefreshLayout>(R.id.smartRefresh).isRefreshing = false
        })
    }

    override fun initView() {
        setLeftImageBack()
        setTextTitle("面相报告列表")
        StatusBarUtil.setPadding(this, toolbar)
        mViewModel = ViewModelProviders.of(this)[FaceReportListViewModel::class.java]

        recyclerViewReport.layoutManager = LinearLayoutManager(this)
        recyclerViewReport.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : QuickAdapter.OnItemClickListener<FaceReportDetailInfo> {
            override fun onItemClick(view: View, itemData: FaceReportDetailInfo, position: Int) {
                // Passes the list's type rather than anything taken from the row, so every row
                // opens with the same type.
                reportJumpTo(itemData, type)
            }
        })
        smartRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                // A swipe runs the same path as onResume, so the list is fetched again in full.
                loadData()
            }
        })
    }

    override fun initParameters() {
        super.initParameters()
        // If the extra is missing, type stays at ALL (0).
        type = intent.getIntExtra("type", Types.ALL.type)
    }

    fun btnAddFaceReport(view: View) {
        // The current type is forwarded so the new report is created under the same category as
        // this list.
        startActivity(Intent(this@MyAddsFaceReportActivity, CheckReportActivity::class.java)
            .putExtra("type", type)
        )
    }

    override fun onBusinessCodeError(errorData: StatusInfo) {
        super.onBusinessCodeError(errorData)
        // No list update arrives after a business error, so the spinner is stopped here; otherwise
        // it would keep spinning.
        smartRefresh.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        // The list is refetched every time the screen returns to the front, for example after
        // coming back from CheckReportActivity.
        loadData()
    }

    override fun loadData() {
        super.loadData()
        // The spinner is set before the request, so the observer or the error handler can clear it
        // when the request ends.
        smartRefresh.isRefreshing = true
        mViewModel.getFaceReportList()
    }

    override fun onRetry() {
        super.onRetry()
        loadData()
    }

    // Set in an init block so the value is in place at construction, before any lifecycle
    // callback.
    init { statusLayoutInjectChildViewByIndex = 1 }

    override fun getLayoutId(): Int = R.layout.activity_my_adds_face_report
}
