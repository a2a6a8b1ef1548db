/*
 * Exception holding the failed okhttp Response, so handlers can read its body.
 */
package com.elrerix.base.network.exception

import okhttp3.Response

class ApiException(message: String, val response: Response) : Exception(message)
