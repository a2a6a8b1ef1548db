/*
 * Settings screen with a back button, a title and one entry that opens the agreement page. It uses
 * the base view model type and has no LiveData to watch, so dataObserver stays empty.
 */
package com.ye.aiface.ui.mine

import android.content.Intent
import com.elrerix.base.core.mvvm.BaseViewModel
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.setTextTitle
import com.ye.aiface.ui.face.AgreementActivity
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BusinessActivity<BaseViewModel>() {
    override fun initView() {
        setLeftImageBack()
        setTextTitle("设置")
        btnAgreement.setOnClickListener {
            startActivity(Intent(this, AgreementActivity::class.java))
        }
    }
    override fun getLayoutId(): Int {
         return R.layout.activity_setting
    }

    override fun dataObserver() {
    }
}
