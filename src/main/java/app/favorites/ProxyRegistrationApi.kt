/*
 * Performs register and cancel calls against the proxy REGISTRATIONS endpoint for the
 * RegistrationRequest flow. The inherited `registered` flag selects the path segment. The PUT
 * request carries interceptor headers and a JSON body with the sso credentials and the item's
 * guid, type code and display type. parseResult turns the proxy response into a RegistrationResult
 * and shows a toast with a configured or server message. notifyResult reports a waitlisted
 * (PENDING) outcome as REGISTERED and also sends analytics and an EventBus post.
 */
package app.favorites

import app.analytics.AnalyticsTracker
import app.core.ServiceHolder
import app.core.SyncPrefs
import app.data2.TimedItem
import app.extensions.getAppComponent2
import app.proxy2.ProxyEndpoint
import app.proxy2.ProxyHeaderInterceptor
import app.proxy2.ProxyRequestFactory
import app.registration.proxy.ProxyRegistrationRequest
import app.util.LogUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.selbero.azimov.model.Event
import com.selbero.azimov.services.HttpRequest
import com.selbero.azimov.services.RegistrationRequest
import com.selbero.azimov.services.RegistrationRequest.RegistrationResult
import com.selbero.azimov.services.RegistrationStatus
import bus.EventBus
import java.io.IOException
import java.net.HttpURLConnection
import proxy.config.ProxyConfig
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import toast.Analytics
import toast.ToastBuilder

open class ProxyRegistrationApi(private val config: ProxyConfig, private val proxyHeaderInterceptor: ProxyHeaderInterceptor) : RegistrationRequest() {
    private val urlBuilder = ProxyRequestFactory(config)

    private val gson = Gson()

    /**
     * A registered item goes to the "cancel" segment and an unregistered one to "register". A
     * missing app version becomes an empty string.
     */
    override fun buildUrl(): String {
        val endpoint = if (registered) "cancel" else "register"
        val appVersion =
                Product.getInstance().getAppComponent2(AppInfoProvider::class).createAppInfo().appVersion ?:""
        return urlBuilder.buildUrl(ProxyEndpoint.REGISTRATIONS,appVersion,  endpoint)
    }

    override fun getHttpMethod(): String {
        return HttpRequest.HttpMethod.PUT.name
    }

    /**
     * An error code looks up a message in the configured mapping under the code as a string and
     * falls back to the server message, and the result stays null. For a register call, Registered
     * maps to REGISTERED and Waitlisted to PENDING. For a cancel call, only Cancelled gives
     * UNREGISTERED. Any other status leaves the result null, and the default result is returned.
     */
    override fun parseResult(conn: HttpURLConnection): RegistrationResult {
        val response = readRegistrationResponse(conn)
        var result : RegistrationResult? = null
        var message : String? = null
        if (response != null) {
            if (response.errorCode != 0) {
                LogUtil.logDebug(LOG_TAG, "Registrations failed. errorCode: ${response.errorCode}, msg: ${response.message}")
                val msg = config.getRegistrationErrorMapping()?.optString("${response.errorCode}")
                message = if (msg.isNullOrEmpty()) response.message else msg
            } else if (!registered) {
                val status = when(response.registration?.status) {
                    "Registered" -> RegistrationStatus.REGISTERED
                    "Waitlisted" -> RegistrationStatus.PENDING
                    else -> null
                }
                if (status != null) {
                    result = RegistrationResult(true, status)
                    message = if (status == RegistrationStatus.REGISTERED)
                        config.registrationAddSuccessMessage
                    else
                        config.registrationAddWaitlistMessage
                }
            } else {
                if (response.registration?.status == "Cancelled") {
                    result = RegistrationResult(false, RegistrationStatus.UNREGISTERED)
                    message = config.registrationRemoveSuccessMessage
                }
            }
        }

        // Fallback and/or alert the user
        if (result == null && message.isNullOrBlank()) {
            message = failureMessage
        }
        // A non-blank message is shown as a long toast on success and on failure alike.
        if (!message.isNullOrBlank()) {
            Analytics.builder().setMessage(message).setDuration(ToastBuilder.ToastDuration.LONG).show()
        }
        return result ?: defaultResult
    }

    override fun notifyResult(result: RegistrationResult) {
        // The base class is told REGISTERED. The waitlisted state is still passed to analytics
        // below as numeric state 2, the value FavoriteRegistrationSync gives Waitlisted.
        if (result.status == RegistrationStatus.PENDING) {
            // a pending request is reported as registered
            val status = RegistrationStatus.REGISTERED
            super.notifyResult(RegistrationResult(true, status))
            // trigger analytics manually
            val item = TimedItem<Event>(null, stream,  2)
            AnalyticsTracker().trackRegistration(item)
            // notify listeners of the new status
            EventBus.post(ServiceHolder(status))
        } else {
            super.notifyResult(result)
        }
    }

    /**
     * When nothing usable came back, the item keeps its current state. An unregistered item stays
     * UNREGISTERED, and a registered one becomes PENDING if its stream uri is 2 and REGISTERED
     * otherwise.
     */
    protected val defaultResult: RegistrationResult
        get() {
            return if (!registered) {
                RegistrationResult(false, RegistrationStatus.UNREGISTERED)
            } else {
                // waitlisted events stay pending
                if (stream.uri == 2) {
                    RegistrationResult(true, RegistrationStatus.PENDING)
                } else {
                    RegistrationResult(true, RegistrationStatus.REGISTERED)
                }
            }
        }

    protected open val failureMessage: String
        get() = config.registrationFailureMessage

    override fun onResult(b: Boolean) {
    }

    open val externalUserId: String
        get() = SyncPrefs.getExternalUserId()

    open val externalToken: String
        get() = SyncPrefs.getExternalToken()

    /**
     * Returns null when reading the connection throws IOException or the JSON is malformed, and
     * parseResult then falls back to the failure message.
     */
    protected fun readRegistrationResponse(conn: HttpURLConnection): ProxyRegistrationResponse? {
        var res: ProxyRegistrationResponse? = null
        try {
            val json = readResponse(conn)
            res = Gson().fromJson(json, ProxyRegistrationResponse::class.java)
        } catch (e: IOException) {
            LogUtil.logDebug(LOG_TAG, "handleOnRead: $e")
        } catch (e: JsonSyntaxException) {
            LogUtil.logDebug(LOG_TAG, "handleOnRead: $e")
        }
        return res
    }

    /**
     * The interceptor headers are set first, so the Content-Type line after them replaces any
     * Content-Type the interceptor supplied.
     */
    override fun addDefaultHeaders(conn: HttpURLConnection): Boolean {
        with(proxyHeaderInterceptor) {
            getHeaders().forEach {
                conn.setRequestProperty(it.key, it.value)
            }
        }
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        return super.addDefaultHeaders(conn)
    }

    /**
     * Returns the serialized JSON string, or null if Gson throws JsonIOException while writing it.
     */
    override fun buildRequestBody(): Any? {
        val sso_id = externalUserId
        val sso_token = externalToken
        val barcodeId = guid
        val resolved = stream
        val dataCode = resolved.typeCode
        val qrCode = resolved.detailsDisplayType
        val data = ProxyRegistrationRequest.RequestData(
            objectId = barcodeId, type = dataCode, subtype = qrCode)

         val body = ProxyRegistrationRequest(
            sso_id = sso_id, sso_token = sso_token, data = data
        )
        var json : String? = null
        try {
            json = gson.toJson(body)
        }catch (ex: JsonIOException) {
            LogUtil.logDebug(LOG_TAG, "onWrite: $ex")
        }

        return json
    }

    /**
     * With a live connection this goes through parseResult as well, so its messages and toast
     * still apply. Only a null connection uses the base default.
     */
    override fun defaultResult(connection: HttpURLConnection?): RegistrationResult {
        return if (connection != null) {
            parseResult(connection)
        } else {
            super.defaultResult(connection)
        }
    }

    companion object {
        private const val LOG_TAG = "ProxyRegistrationApi"
    }
}
