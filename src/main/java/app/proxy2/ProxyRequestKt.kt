/*
 * Returns the stored exception for ProxyRequest instances and null for anything else.
 */
package app.proxy2

import com.selbero.azimov.services.ApiRequest

fun ApiRequest.exceptionOf(): Exception? {
    return (this as? ProxyRequest)?.exception
}
