package com.pritelor.proxy.registration.response

import com.google.gson.annotations.SerializedName

/**
 * Answer of a registration call of the proxy: the registration's new status ("Registered", "Waitlisted",
 * "Cancelled"), or an error code and message.
 */
class ProxyRegistrationResponse(
    @SerializedName("msg") val message: String? = null,
    @SerializedName("error_code") val errorCode: Int? = null,
    @SerializedName("data") val registration: Registration? = null
) {
    class Registration(
        @SerializedName("status") val status: String? = null
    )
}
