/*
 * Holds one service item as two strings, a content value and a type.
 */
package com.ye.aiface.source.entity.response

data class ServiceInfo(
    val content:String,
    val type:String
)
