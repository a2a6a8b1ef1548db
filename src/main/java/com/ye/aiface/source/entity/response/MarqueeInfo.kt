package com.ye.aiface.source.entity.response

/**
 * One entry of the home marquee; any field may be missing, and MarqueeAdapter skips the null ones.
 */
data class MarqueeInfo(
    val name: String?,//用户名，显示时打码
    val content: String?,
    val imageUrl: String?//头像
)
