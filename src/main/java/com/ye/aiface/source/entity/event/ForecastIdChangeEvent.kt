package com.ye.aiface.source.entity.event

/**
 * 当前最后一个占卜的id
 */

data class ForecastIdChangeEvent(val forecastId: Int)
