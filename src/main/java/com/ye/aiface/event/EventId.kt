/*
 * Constant analytics event names, covering page and input actions, result fetches and report
 * additions; each value spells out its own constant name.
 */
package com.ye.aiface.event

object EventId {
    const val EVENT_ENTER_MAIN_PAGE = "EVENT_ENTER_MAIN_PAGE"// 进入首页
    const val EVENT_PAY = "EVENT_PAY"// 支付
    const val EVENT_UPLOAD_PHOTO = "EVENT_UPLOAD_PHOTO"// 上传照片
    const val EVENT_FILL_NAME = "EVENT_FILL_NAME"//填写名字

    const val EVENT_GET_GENERAL_RESULT = "EVENT_GET_GENERAL_RESULT"//获取一般媒诊结果
    const val EVENT_GET_EMOTION_RESULT = "EVENT_GET_EMOTION_RESULT"//获取情感媒诊结果
    const val EVENT_GET_CAREER_RESULT = "EVENT_GET_CAREER_RESULT"//获取事业媒诊结果


    const val EVENT_ADD_GENERAL_REPORT = "EVENT_ADD_GENERAL_REPORT"//新增一般媒诊
    const val EVENT_ADD_EMOTION_REPORT = "EVENT_ADD_EMOTION_REPORT"//新增情感媒诊
    const val EVENT_ADD_CAREER_REPORT = "EVENT_ADD_CAREER_REPORT"//新增事业媒诊

}
