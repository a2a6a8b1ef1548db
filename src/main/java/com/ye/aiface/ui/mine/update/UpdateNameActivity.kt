/*
 * Lets the user edit their user name: the field is prefilled from stored user info with the cursor
 * at its end, and the commit button sends the trimmed text to UpdateNameViewModel. Status updates
 * drive loading dialogs and messages through StatusObserver, and a value on updateLiveData shows a
 * success message and closes the screen.
 */
package com.ye.aiface.ui.mine.update

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.setTextTitle

import kotlinx.android.synthetic.main.activity_update_name.*

class UpdateNameActivity : BusinessActivity<UpdateNameViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_update_name
    }

    override fun initView() {
        setLeftImageBack()
        setTextTitle("修改用户名")

        mViewModel = ViewModelProviders.of(this).get(UpdateNameViewModel::class.java)
        btnCommit.setOnClickListener {
            // Trimming here means input of only spaces arrives empty and is rejected by the view
            // model.
            mViewModel.updateUserName(
                editName.text.toString().trim()
            )
        }
        mViewModel.getUserName()?.let {
            editName.setText(it)
            editName.setSelection(it.length)
        }
    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.updateLiveData.observe(this, Observer {
            showMessage("用户名修改成功")
            finish()
        })
    }

}
