/*
 * Fee settlement record for one forecast; every field is nullable and mutable.
 */
package com.ye.aiface.source.entity.response.report

data class OptionFeeInfo(
    var amount:Float?,//实际总费用
    var chargedAmount:Float?,//已扣费金额
    var customerId:Long?,//客户ID
    var discountAmount:Float?,
    var discountAmountValid:Long?,
    var forecastId:Long?,//预测结果ID
    var id:Long?,// 费用结算ID
)
