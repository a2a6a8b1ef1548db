/*
 * Payment methods, each pairing the server value type with a display description.
 */
package com.elrerix.base.constants

/**
 * 支付方式，type 为与服务端交互的取值
 */
enum class PayMethod(val type: String, val description: String) {
    WX("WX", "微信支付"),
    ALIPAY("ALIPAY", "支付宝支付"),
    GOOGLE("GOOGLE", "Google支付")
}
