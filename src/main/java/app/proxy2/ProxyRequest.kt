/*
 * ApiRequest subclass whose app info provider comes from the app component lookup. It holds a
 * header interceptor and a stored exception that exceptionOf reads.
 */
package app.proxy2

import android.content.Context
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.services.ApiRequest
import app.extensions.getAppComponent

class ProxyRequest(
    context: Context,
    uri: String,
    private val apiRequestInterceptor: ProxyRequestInterceptor
) : ApiRequest(context,
    uri,
    getAppComponent(Product.getInstance(), AppInfoProvider::class)) {

    var exception: Exception? = null
        private set
}
