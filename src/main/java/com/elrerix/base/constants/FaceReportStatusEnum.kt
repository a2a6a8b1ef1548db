package com.elrerix.base.constants

/**
 * 面相报告状态，按 name 与服务端的 status 比较
 */
enum class FaceReportStatusEnum {
    // 待上传照片
    WAIT_UPLOAD_PHOTO,
    // 待分析
    WAIT_ANALYZE,
    // 分析中
    ANALYZE_PROCESSING,
    // 已完成
    DONE
}
