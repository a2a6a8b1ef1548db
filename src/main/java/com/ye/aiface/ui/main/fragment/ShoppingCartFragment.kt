/*
 * Shows the activity_default layout backed by a plain BaseViewModel. showMessage, dataObserver and
 * onBusinessCodeError all have empty bodies, so this fragment observes no data and shows no
 * messages or errors.
 */
package com.ye.aiface.ui.main.fragment

import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.AbsLifeCycleFragment
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.core.mvvm.StatusInfo
import com.ye.aiface.R

class ShoppingCartFragment : AbsLifeCycleFragment<BaseViewModel>() {

    override fun initView() {
        super.initView()
        mViewModel = ViewModelProviders.of(this).get(BaseViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_default
    }

    override fun showMessage(message: String) {
    }

    override fun dataObserver() {
    }

    override fun onBusinessCodeError(errorData: StatusInfo) {
    }

}
