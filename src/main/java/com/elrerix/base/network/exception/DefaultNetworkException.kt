/*
 * Exception that pairs a message with the okhttp Response it concerns.
 */
package com.elrerix.base.network.exception

import okhttp3.Response

class DefaultNetworkException(message: String, val response: Response) : Exception(message)
