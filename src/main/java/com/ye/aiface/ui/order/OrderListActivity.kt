/*
 * Shows the order list in a pull-to-refresh RecyclerView backed by OrderListViewModel. Each load
 * goes through mViewModel.getOrderList(), which is called on every resume, on a pull-to-refresh
 * and on a retry. The view model's statusData is passed to a StatusObserver for this screen. Each
 * list posted to orderLiveData replaces the adapter's items. Both a delivered list and a
 * business-code error stop the refresh spinner.
 */
package com.ye.aiface.ui.order

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.elrerix.base.adapter.QuickAdapter
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.core.mvvm.StatusObserver
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.common.expend.setLeftImageBack
import com.ye.aiface.common.expend.setTextTitle
import com.ye.aiface.source.entity.response.order.OrderDetailInfo
import com.ye.aiface.ui.adapter.OrderListAdapter
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity:BusinessActivity<OrderListViewModel>(){
    private lateinit var mAdapter:OrderListAdapter
    override fun initView() {
        setLeftImageBack()
        setTextTitle("订单列表")
        // The refresh listener, onResume and onRetry all call through this field, so it has to be
        // set before any of them runs.
        mViewModel = ViewModelProviders.of(this).get(OrderListViewModel::class.java)
        mAdapter = OrderListAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(object :QuickAdapter.OnItemClickListener<OrderDetailInfo>{
            override fun onItemClick(view: View, itemData: OrderDetailInfo, position: Int) {
            }

        })

        smartRefresh.setOnRefreshListener {
            mViewModel.getOrderList()
        }

    }
    override fun onResume() {
        super.onResume()
        mViewModel.getOrderList()
    }

    override fun dataObserver() {
        mViewModel.statusData.observe(this,StatusObserver(this))
        mViewModel.orderLiveData.observe(this, Observer {
            // An empty result posts only an empty status and nothing to orderLiveData, so the
            // spinner is cleared here only when a non-empty list arrives.
            smartRefresh.isRefreshing = false
            mAdapter.setNewData(it!!)

        })
    }

    override fun onBusinessCodeError(errorData: StatusInfo) {
        super.onBusinessCodeError(errorData)
        // On an error no list is posted, so this is the only place the spinner stops in that case.
        smartRefresh.isRefreshing = false
    }

    override fun onRetry() {
        super.onRetry()
        mViewModel.getOrderList()
    }

    override fun getLayoutId(): Int = R.layout.activity_order_list

    init { statusLayoutInjectChildViewByIndex = 1 }

}
