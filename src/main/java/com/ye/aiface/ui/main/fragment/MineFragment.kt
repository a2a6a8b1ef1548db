/*
 * Runs the "mine" profile tab. Each time the fragment resumes it asks MineViewModel to reread the
 * locally stored user record, and the observer then updates the name label and the avatar. The
 * contact-us and agreement rows open their screens directly. Six other views share this fragment
 * as their click listener, and onClick allows none of their screens until a user record exists.
 */
package com.ye.aiface.ui.main.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.AbsLifeCycleFragment
import com.elrerix.base.core.mvvm.StatusInfo
import com.ye.aiface.R
import com.ye.aiface.common.expend.setImage
import com.ye.aiface.ui.customer.ContactUsActivity
import com.ye.aiface.ui.face.AgreementActivity
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.mine.MineActivity
import com.ye.aiface.ui.mine.SettingActivity
import com.ye.aiface.ui.order.OrderListActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import de.hdodenhof.circleimageview.CircleImageView

class MineFragment : AbsLifeCycleFragment<MineViewModel>(), View.OnClickListener {
    override fun initView() {
        mViewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)
        super.initView()
        // These two rows set their own lambdas and skip the login check in onClick, so they open
        // even when no user record is stored.
        requireView().findViewById<RelativeLayout>(R.id.btn_contact_us).setOnClickListener {
            startActivity(Intent(context, ContactUsActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.btn_agreement).setOnClickListener {
            startActivity(Intent(context, AgreementActivity::class.java))
        }
        // Each view below is routed through onClick, which dispatches on the view id.
        requireView().findViewById<TextView>(R.id.tv_user_name).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnMyReport).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_setting).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnMyOrder).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnAddReport).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onBusinessCodeError(errorData: StatusInfo) {
        showMessage(errorData.message)
    }


    /**
     * Rereading on every resume means a record stored while another screen was on top shows up
     * when this tab becomes visible again.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getUserInfo()
    }

    override fun dataObserver() {
        // A null record changes nothing, so the label and avatar keep whatever they showed before.
        mViewModel.userInfoLiveData.observe(this, Observer { customerVO ->
            if (customerVO != null) {
                // Once a record exists, the label shows this fixed text rather than any field of
                // the record.
                requireView().findViewById<TextView>(R.id.tv_user_name).text = "查看信息"
                // The avatar loads only when headIcon is set. context?.let skips the load if the
                // fragment has no context.
                if (customerVO.headIcon != null) {
                    context?.let {
                        it.setImage(requireView().findViewById<CircleImageView>(R.id.iv_avatar), customerVO.headIcon!!)
                    }
                }
            }
        })
    }

    /**
     * Login is checked against the repository on every click. Without a record, a toast appears
     * and no screen opens. The name label and the avatar both lead to MineActivity, and ids not
     * listed do nothing.
     */
    override fun onClick(p0: View?) {
        if (!mViewModel.isLogin()) {
            showMessage("你未登录，请去首页先生成一份报告吧！")
            return
        }
        when (p0!!.id) {
            R.id.tv_user_name -> startActivity(Intent(requireContext(), MineActivity::class.java))
            R.id.iv_avatar -> startActivity(Intent(requireContext(), MineActivity::class.java))
            R.id.btnMyReport -> startActivity(Intent(requireContext(), MyAddsFaceReportActivity::class.java))
            R.id.btnAddReport -> startActivity(Intent(requireContext(), CheckReportActivity::class.java))
            R.id.btnMyOrder -> startActivity(Intent(requireContext(), OrderListActivity::class.java))
            R.id.btn_setting -> startActivity(Intent(requireContext(), SettingActivity::class.java))
        }
    }
}
