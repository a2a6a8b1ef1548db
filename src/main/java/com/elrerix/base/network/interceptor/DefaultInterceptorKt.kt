@file:JvmName("DefaultInterceptorKt")

package com.elrerix.base.network.interceptor

import com.alibaba.fastjson.JSON
import com.elrerix.base.tools.ContextUtil
import com.elrerix.base.tools.SharedPreferenceHelper

fun getUUID(): String? {
    // With the empty default, a missing key reads as null, not as an empty string.
    val uuid = SharedPreferenceHelper.getObjectValue(ContextUtil.getApplication(), "SP_UUID")
    if (uuid != null) {
        return JSON.parseObject(uuid as String, String::class.java)
    }
    return null
}
