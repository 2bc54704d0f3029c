package app.http

import com.pritelor.core.model.AppInfoProvider
import org.json.JSONObject

/**
 * Factory to generate the standard API headers: a User-Agent and an X-EB-INFO header
 * carrying the device and app information as JSON.
 */
class ApiHeaders(private val appInfoProvider: AppInfoProvider) {

    /**
     * Generate the headers to use with API network requests
     */
    fun headers(): Map<String, String> {
        // The app info is rebuilt on every call, so each request carries the current values.
        val appInfo = appInfoProvider.createAppInfo()
        // The User-Agent and X-EB-INFO both use the same productVersion and platformVersion
        // values.
        return mapOf(
            "User-Agent" to "ConferenceApp/${appInfo.productVersion()} Android ${appInfo.platformVersion()}",
            "X-EB-INFO" to JSONObject().apply {
                put("deviceID", appInfo.deviceId())
                put("device", appInfo.device())
                put("platform", "Android")
                put("platformVersion", appInfo.platformVersion())
                put("productVersion", appInfo.productVersion())
                put("build", appInfo.build())
                put("appID", appInfo.appId())
                put("eventCode", appInfo.eventCode())
                put("clientCode", appInfo.clientCode())
                put("scheduleDbVer", appInfo.scheduleDbVersion())
                // A null attendee version is sent as an empty string, so the key is never dropped
                // from the JSON.
                put("attendeeDbVer", appInfo.attendeeDbVersion() ?: "")
                put("eventbaseCluster", appInfo.eventbaseCluster())
            }.toString()
        )
    }

    companion object Defaults {

    }
}
