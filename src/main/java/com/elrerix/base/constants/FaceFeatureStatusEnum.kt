package com.elrerix.base.constants

/**
 * 面相特征解锁状态，按 name 与服务端的 status 比较
 */
enum class FaceFeatureStatusEnum {
    // 已解锁
    ACTIVE
}
