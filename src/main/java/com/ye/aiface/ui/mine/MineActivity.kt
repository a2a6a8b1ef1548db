/*
 * Shows the user's name, mobile number, id and avatar, and opens separate screens to edit them.
 * initView creates the view model, and dataObserver subscribes to its status and user LiveData.
 * dataObserver reads mViewModel, so it depends on initView having run first. onResume reloads the
 * user on every return to the screen, so changes made in the pushed screens appear when the user
 * comes back.
 */
package com.ye.aiface.ui.mine

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setImage
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.setTextTitle
import com.ye.aiface.source.entity.response.CustomerVO
import com.ye.aiface.ui.main.DefaultActivity
import com.ye.aiface.ui.mine.update.UpdateAvatarActivity
import com.ye.aiface.ui.mine.update.UpdateNameActivity
import kotlinx.android.synthetic.main.activity_mine.*

class MineActivity : BusinessActivity<MineViewModel>() {
    override fun initView() {
        setLeftImageBack()
        setTextTitle("个人信息")
        mViewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)

        btnUpdateMobile.setOnClickListener {
            startActivity(Intent(this, DefaultActivity::class.java))
        }
        btnUpdateUserName.setOnClickListener {
            startActivity(Intent(this, UpdateNameActivity::class.java))
        }
        ivAvatar.setOnClickListener {
            startActivity(Intent(this, UpdateAvatarActivity::class.java))
        }
    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.userInfoLiveData.observe(this,
            Observer {
                // This can fire twice per load: once with the cached user and again after the
                // network refresh.
                setUI(it!!)
            })
    }

    override fun onResume() {
        super.onResume()
        mViewModel.getUserInfo()
    }

    private fun setUI(userInfo: CustomerVO) {
        // A null field leaves the previous text in place rather than clearing it.
        userInfo.name?.let { tvUserName.text = it }
        userInfo.mobile?.let { tvMobile.text = it }
        tvUserId.text = userInfo.id.toString()
        userInfo.headIcon?.let {
            // wd_tx is passed for both drawable arguments. With no headIcon, the avatar view keeps
            // whatever it already shows.
            setImage(ivAvatar, it, R.mipmap.wd_tx, R.mipmap.wd_tx)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_mine
    }
}
