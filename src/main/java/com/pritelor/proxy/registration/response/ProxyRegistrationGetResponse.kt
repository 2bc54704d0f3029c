package com.pritelor.proxy.registration.response

import com.google.gson.annotations.SerializedName

/**
 * Answer of a registration call of the proxy: the user's registrations (event id, status, creation time), or an
 * error code and message.
 */
class ProxyRegistrationGetResponse(
    @SerializedName("msg") val message: String? = null,
    @SerializedName("error_code") val errorCode: Int? = null,
    @SerializedName("data") val data: Data? = null
) {
    class Data(
        @SerializedName("registrations") val registrations: Array<Entry>? = null
    )

    class Entry(
        @SerializedName("event_id") val eventId: String,
        @SerializedName("status") val status: String? = null,
        @SerializedName("created_at") val createdAt: String? = null
    )
}
