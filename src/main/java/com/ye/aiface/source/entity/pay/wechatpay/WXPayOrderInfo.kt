package com.ye.aiface.source.entity.pay.wechatpay

/**
 * WeChat Pay parameters prepared by the server for one order; they go into a PayReq unchanged.
 * The JSON keys are the field names, "package" included.
 */
data class WXPayOrderInfo(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val `package`: String,
    val noncestr: String,
    val timestamp: String,
    val sign: String
)
