/*
 * Shows the activity_default layout with only a left back image set up; business-code errors are
 * ignored and no data is observed.
 */
package com.ye.aiface.ui.main

import com.elrerix.base.core.QuickActivity
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.ye.aiface.R
import com.ye.aiface.common.expend.setLeftImageBack

class DefaultActivity :QuickActivity<BaseViewModel>() {

    override fun initView() {
        setLeftImageBack()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_default
    }

    override fun onBusinessCodeError(errorData: StatusInfo) {
    }

    override fun dataObserver() {
    }
}
