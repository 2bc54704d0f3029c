package app.proxy2

import okhttp3.HttpUrl
import okhttp3.Response
import java.io.IOException

/**
 * Represents a HTTP error converted into an exception, originally returned from a server
 */
data class ProxyHttpErrorException constructor(
    val requestUrl: HttpUrl,
    val errorCode: String,
    val writeMethod: String,
    val fallbackErrorMessage: String,
    private val response: Response
) : IOException()
