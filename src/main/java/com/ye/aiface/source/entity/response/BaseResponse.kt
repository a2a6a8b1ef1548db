package com.ye.aiface.source.entity.response

/**
 * Envelope of every answer: {code, msg, data}. Failures do not come in here: they arrive as a
 * non-2xx reply whose body is an [ErrorMessageInfo], which BaseObserver hands on as text.
 *
 * Read-only, so it is covariant: an observer of BaseResponse<T?> takes a BaseResponse<T>. data
 * may still be null when the server has nothing to answer.
 */
class BaseResponse<out T>(val code: String, val msg: String, val data: T)
