/*
 * Sends named events to Facebook App Events or Umeng, chosen by EventType; both paths take the
 * context from ContextUtil.getTopActivity() at the moment of logging.
 */
package com.ye.aiface.event

import com.facebook.appevents.AppEventsLogger
import com.elrerix.base.tools.ContextUtil
import com.umeng.analytics.MobclickAgent

class EventsLogger {
    companion object {
        /**
         * The test is on a non-empty literal, so this overload always forwards to Umeng.
         */
        fun logEvent(event: String) {
            // build channel name
            if ("yingyongbao".isNotEmpty()) {
                umengEvent(event)
            }
        }
        fun logEvent(type: EventType, event: String) {
            when(type) {
                EventType.TYPE_FB -> fbEvent(event)
                EventType.TYPE_UMENG -> umengEvent(event)
            }
        }
        fun fbEvent(event: String) {
            val logger = AppEventsLogger.newLogger(ContextUtil.getTopActivity())
            logger.logEvent(event)
        }
        fun umengEvent(event: String) {
            MobclickAgent.onEvent(ContextUtil.getTopActivity(), event)
        }
    }
}
