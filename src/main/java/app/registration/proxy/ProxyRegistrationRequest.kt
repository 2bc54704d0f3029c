/*
 * Gson request body for a proxy registration: the SSO identity plus one object reference, with
 * JSON keys fixed by SerializedName. A null timestamp is left out under Gson's default settings.
 */
package app.registration.proxy

import com.google.gson.annotations.SerializedName

data class ProxyRegistrationRequest(
    @SerializedName("sso_id") private val sso_id: String,
    @SerializedName("sso_token") private val sso_token: String,
    @SerializedName("data") private val data: RequestData) {

    class RequestData(
        @SerializedName("object_id") private val objectId: String,
        @SerializedName("type") private val type: String,
        @SerializedName("subtype") private val subtype: String,
        @SerializedName("timestamp") private val timestamp: String? = null)
}
