/*
 * Career tab page built the same way as the emotion tab, but it uses the BUSINESS list type and
 * businessLiveData. A null business record, or a LOCKED or WAIT_PAY status, routes the user to
 * WorkReportUnlockActivity. Any other status opens EmotionReportActivity with type 1. The login
 * check from the button opens the user's business report list. Status streams from both view
 * models are handed to a StatusObserver bound to this fragment.
 */
package com.ye.aiface.ui.main.fragment

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.StatusObserver
import com.elrerix.base.tools.StatusBarUtil
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessFragment
import com.ye.aiface.ui.report.AllReportEntranceViewModel
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.ui.report.item.EmotionReportActivity
import com.ye.aiface.ui.report.item.WorkReportUnlockActivity

class FortuneFragment : BusinessFragment<HomeViewModel>()  {
    private lateinit var allReportEntranceViewModel: AllReportEntranceViewModel

    override fun initView() {
        //首页使用的 主frg 对应vm，
        mViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        //所有检测报告vm
        allReportEntranceViewModel =
            ViewModelProviders.of(this).get(AllReportEntranceViewModel::class.java)
        // Both view models are set first because dataObserver uses them and lateinit properties
        // throw if read unset.
        super.initView()
        StatusBarUtil.setPadding(activity, requireView().findViewById<View>(R.id.toolbar_home))

        // This listener does no navigation itself. It only asks the view model to check login, and
        // the isLoginLiveData observer acts on the result.
        requireView().findViewById<Button>(R.id.btnFortuneReport).setOnClickListener {
            mViewModel.checkLogin()
        }
    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        allReportEntranceViewModel.statusData.observe(this, StatusObserver(this))
        //观察登录状态
        mViewModel.isLoginLiveData.observe(this, Observer<Boolean> {
            //进入我的情况报告列表页
            startActivity(
                Intent(context!!, MyAddsFaceReportActivity::class.java)
                    .putExtra("type", MyAddsFaceReportActivity.Types.BUSINESS.type)
            )
        })

        //观察事业报告是否已购买
        allReportEntranceViewModel.businessLiveData.observe(this, Observer {
            if(it==null){
                //进入解锁界面
                WorkReportUnlockActivity.jump(context!!,it)
                return@Observer
            }
            // Any status other than LOCKED or WAIT_PAY is treated as purchased and skips the
            // unlock screen.
            if (it.status == "LOCKED" || it.status == "WAIT_PAY") {
                //进入解锁界面
                WorkReportUnlockActivity.jump(context!!,it)
                return@Observer
            }
            with(Intent()){
                //已经购买的话，直接跳转到报告
                putExtra("type",1)
                setClass(context!!, EmotionReportActivity::class.java)
                startActivity(this)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fortune
    }

}
