/*
 * Binds order rows: the amount, payment code, creation time and trade info, plus a status title
 * chosen from the order status string. Only SUCCESS orders show the pay-method and pay-time
 * sections, which are filled from payMethod and payTime.
 */
package com.ye.aiface.ui.adapter

import android.view.View
import com.elrerix.base.adapter.BaseHolder
import com.elrerix.base.adapter.QuickAdapter
import com.elrerix.base.constants.PayMethod
import com.elrerix.base.tools.DateFormatHelper
import com.ye.aiface.R
import com.ye.aiface.source.entity.response.order.OrderDetailInfo

class OrderListAdapter : QuickAdapter<OrderDetailInfo>(R.layout.item_order_list) {

    override fun convert(holder: BaseHolder, item: OrderDetailInfo, position: Int) {
        // The amount is prefixed with the yuan sign.
        holder.setText(R.id.tv_sum_money, "￥${item.requestAmount}")
        holder.setText(R.id.tv_bill_no, "${item.paymentCode}")
        val createTime = DateFormatHelper.transformToString(item.createTime, "yyyy-MM-dd HH:mm:ss")
        holder.setText(R.id.tv_create_time, "${createTime}")
        holder.setText(R.id.tv_des, "${item.tradeInfo}")
        // Both optional sections are hidden first on every bind because holders are recycled.
        // Without this, a row that earlier showed a SUCCESS order would keep them visible for a
        // pending or failed one.
        val layoutPayMode = holder.getView(R.id.layoutPayMode)
        layoutPayMode.visibility = View.GONE
        val linearLayoutPayTime = holder.getView(R.id.linearLayoutPayTime)
        linearLayoutPayTime.visibility = View.GONE
        when(item.status){
            "SUCCESS" ->{
                layoutPayMode.visibility = View.VISIBLE
                linearLayoutPayTime.visibility = View.VISIBLE
                holder.setText(com.ye.forecast_01.R.id.tvTitle,"已支付")
                val payTime = DateFormatHelper.transformToString(item.payTime, "yyyy-MM-dd HH:mm:ss")
                holder.setText(R.id.tvPayTime, "$payTime")
                // payMethod is matched against the type of each PayMethod constant. WX and ALIPAY
                // show that constant's description, and any other value shows a fixed fallback
                // label.
                when (item.payMethod){
                    PayMethod.WX.type ->{
                        holder.setText(R.id.tvPayMode,PayMethod.WX.description)
                    }
                    PayMethod.ALIPAY.type ->{
                        holder.setText(R.id.tvPayMode,PayMethod.ALIPAY.description)
                    }
                    else -> {
                        holder.setText(R.id.tvPayMode,"其他")
                    }
                }
            }
            "WAIT_PAY" ->{
                holder.setText(com.ye.forecast_01.R.id.tvTitle,"等待支付")
            }
            "PROCESSING" ->{
                holder.setText(com.ye.forecast_01.R.id.tvTitle,"支付中")
            }
            "FAILED" ->{
                holder.setText(com.ye.forecast_01.R.id.tvTitle,"支付失败")
            }
            "UNKNOWN" ->{
                holder.setText(com.ye.forecast_01.R.id.tvTitle,"未知错误")
            }
            else -> holder.setText(com.ye.forecast_01.R.id.tvTitle,"未知错误")

        }

    }

}
