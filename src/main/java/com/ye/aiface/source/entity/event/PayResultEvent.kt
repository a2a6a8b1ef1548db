package com.ye.aiface.source.entity.event

import com.elrerix.base.constants.PayMethod

/**
 * 支付结果
 */
data class PayResultEvent(
    val type: PayMethod,
    val isSuccess: Boolean,
    val message: String = ""
)
