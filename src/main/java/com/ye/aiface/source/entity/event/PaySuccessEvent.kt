package com.ye.aiface.source.entity.event

/**
 * 支付成功
 */
data class PaySuccessEvent(val payName: String)
