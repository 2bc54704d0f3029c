package com.pritelor.proxy.auth.data.response

import com.google.gson.annotations.SerializedName

/**
 * Answer of the proxy's auth call; data is missing when the login failed.
 */
data class ProxyAuthResponse(
    @SerializedName("msg") val message: String? = null,
    @SerializedName("data") val data: Data? = null
) {
    data class Data(
        @SerializedName("user_id") val userId: String? = null,
        @SerializedName("auth_token") val authToken: String? = null
    )
}
