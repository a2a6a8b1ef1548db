/*
 * Maps the server's face feature type strings to display names; getFeatureNameByType searches the
 * values in order for an exact type match and returns "" for null or unknown types.
 */
package com.elrerix.base.constants

/**
 * 面相特征类型，type 为服务端返回的特征类型
 */
enum class FaceFeatureEnum(val type: String, val featureName: String) {
    HEAD_TOP("HEAD_TOP", "上庭"),
    HEAD_MIDDLE("HEAD_MIDDLE", "中庭"),
    HEAD_BOTTOM("HEAD_BOTTOM", "下庭"),
    EYEBROW("EYEBROW", "眉毛"),
    EYE("EYE", "眼睛"),
    NOSE("NOSE", "鼻子"),
    MOUSE("MOUSE", "嘴巴"),
    WU_XING("WU_XING", "五行"),
    BUSINESS_DETAIL("BUSINESS_DETAIL", "事业详解"),
    EMOTIONAL_DETAIL("EMOTIONAL_DETAIL", "情感详解")
}

/**
 * 根据特征类型获取特征名称，未知类型返回空字符串
 */
fun getFeatureNameByType(type: String?): String {
    return FaceFeatureEnum.values().firstOrNull { it.type == type }?.featureName ?: ""
}
