package app.proxy2

import com.pritelor.proxy.ProxyHelper
import com.selbero.azimov.services.ApiRequest

/**
 * Runs ProxyHelper().onMissingClusterGroup() only when the stored exception is a ProxyException.
 */
fun ApiRequest.proxyExceptionOf(): ProxyException? {
    val ex = exceptionOf()
    return if (ex is ProxyException) {
        ex.also {
            ProxyHelper().onMissingClusterGroup()
        }
    } else null
}
