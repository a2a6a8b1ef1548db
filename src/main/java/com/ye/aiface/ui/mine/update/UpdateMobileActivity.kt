/*
 * Shows the mobile-number layout with a plain BaseViewModel; initView and dataObserver are empty,
 * so nothing is loaded or observed.
 */
package com.ye.aiface.ui.mine.update

import com.elrerix.base.core.mvvm.BaseViewModel
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity

class UpdateMobileActivity : BusinessActivity<BaseViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_update_mobile
    }

    override fun initView() {

    }

    override fun dataObserver() {
    }
}
