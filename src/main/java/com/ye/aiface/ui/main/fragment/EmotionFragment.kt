/*
 * Emotion tab page whose button runs a login check; each login result opens the user's emotion
 * report list. The page also observes the emotion report's purchase state. A null record, or a
 * LOCKED or WAIT_PAY status, sends the user to the unlock screen. Any other status opens the
 * report screen with type 0. Status data from both view models goes to a StatusObserver bound to
 * this fragment.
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
import com.ye.aiface.ui.report.item.EmotionReportUnlockActivity

class EmotionFragment : BusinessFragment<HomeViewModel>()  {
    private lateinit var allReportEntranceViewModel: AllReportEntranceViewModel

    override fun initView() {
        //首页使用的 主frg 对应vm，
        mViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        //所有检测报告vm
        allReportEntranceViewModel =
            ViewModelProviders.of(this).get(AllReportEntranceViewModel::class.java)
        // dataObserver reads both view models, so they are assigned ahead of super.initView(). A
        // lateinit property read before assignment throws.
        super.initView()
        StatusBarUtil.setPadding(activity, requireView().findViewById<View>(R.id.toolbar_home))

        // The click only starts checkLogin; the observer on isLoginLiveData does the navigation.
        requireView().findViewById<Button>(R.id.btnEmotionReport).setOnClickListener {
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
                    .putExtra("type", MyAddsFaceReportActivity.Types.EMOTION.type)
            )
        })

        //观察情感报告是否已购买
        allReportEntranceViewModel.emotionLiveData.observe(this, Observer {
            if(it==null){
                //进入解锁界面
                EmotionReportUnlockActivity.jump(context!!,it)
                return@Observer
            }
            // Only these two statuses count as unpurchased. Any other status falls through and
            // opens the report directly.
            if (it.status == "LOCKED" || it.status == "WAIT_PAY") {
                //进入解锁界面
                EmotionReportUnlockActivity.jump(context!!,it)
                return@Observer
            }
            with(Intent()){
                // Type 0 selects the emotion variant of EmotionReportActivity; FortuneFragment
                // passes 1 to the same activity.
                putExtra("type",0)
                //已经购买的话，直接跳转到报告
                setClass(context!!, EmotionReportActivity::class.java)
                startActivity(this)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_emotion
    }

}
