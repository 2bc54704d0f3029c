package com.pritelor.proxy.data

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Response

/**
 * Represents an HTTP error reported by the proxy.
 *
 * @property requestUrl The original request URL that was being processed
 * @property errorCode The error code
 * @property writeMethod String representation of the write method being called
 * @property fallbackErrorMessage Error message to use if the response doesn't contain one
 * @property response The original response being processed
 */
data class ProxyHttpErrorException(
    val requestUrl: HttpUrl,
    val errorCode: String,
    val writeMethod: String,
    val fallbackErrorMessage: String,
    private val response: Response
) : IOException()
