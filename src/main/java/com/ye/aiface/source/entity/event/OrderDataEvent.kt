package com.ye.aiface.source.entity.event

/**
 *  订单数据
 */
data class OrderDataEvent(var orderData: String? = null)
