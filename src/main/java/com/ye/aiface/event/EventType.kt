package com.ye.aiface.event

/**
 * Selects the backend used by EventsLogger.logEvent(type, event).
 */
enum class EventType {
    TYPE_FB,//facebook
    TYPE_UMENG,//友盟统计
}
