/*
 * Base IOException type for proxy failures, which lets interceptors throw it through OkHttp calls.
 */
package app.proxy2

import java.io.IOException

open class ProxyException(message: String? = null, cause: Throwable? = null) : IOException(message, cause)
