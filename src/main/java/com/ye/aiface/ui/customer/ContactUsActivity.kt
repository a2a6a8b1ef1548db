/*
 * Shows customer-service contact details. The view model is fetched in initView, and the service
 * list is requested on every resume and on retry. Each list item whose type matches fills the QQ
 * or WeChat text view, and only then is the content view shown.
 */
package com.ye.aiface.ui.customer

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.setTextTitle
import com.ye.aiface.source.entity.response.ServiceInfo

class ContactUsActivity : BusinessActivity<ContactUsViewModel>(){

    override fun getLayoutId(): Int {
        return R.layout.activity_contact_us
    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this, StatusObserver(this))
        mViewModel.serviceInfoLiveData.observe(this, Observer {
            // it!! requires a non-null list, so a null posted by the view model throws here.
            setUI(it!!)
            showContentView()
        })
    }

    private fun setUI(serviceInfoList: List<ServiceInfo>) {
        // Items with any other type are ignored; if two items share a type, the later one
        // overwrites the earlier text.
        serviceInfoList.forEach {serviceInfo ->
            when(serviceInfo.type){
                "service_qq" ->{
                    findViewById<TextView>(R.id.tvQQ).text = serviceInfo.content
                }

                "service_wx" ->{
                    findViewById<TextView>(R.id.tvWechat).text = serviceInfo.content
                }
            }
        }
    }

    override fun initView() {
        setLeftImageBack()
        setTextTitle("联系客服")
        // mViewModel is assigned here and must be set before dataObserver, onResume or onRetry
        // touch it.
        mViewModel = ViewModelProviders.of(this).get(ContactUsViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Requesting in onResume reloads the contacts each time the screen comes back to the
        // foreground, not just once.
        mViewModel.getService()
    }

    override fun onRetry() {
        super.onRetry()
        mViewModel.getService()
    }
}
