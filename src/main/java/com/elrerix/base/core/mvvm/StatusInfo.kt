/*
 * Mutable status record whose default code selects the content view in StatusObserver.
 */
package com.elrerix.base.core.mvvm

data class StatusInfo(var code: String = "TYPE_ACTION_CONTENT_VIEW",
                      var message: String = "",
                      var exception: Throwable? = null,
                      var data: Any? = null)
