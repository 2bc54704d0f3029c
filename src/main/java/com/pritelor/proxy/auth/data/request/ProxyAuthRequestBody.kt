package com.pritelor.proxy.auth.data.request

import com.google.gson.annotations.SerializedName

/**
 * Body of the proxy's auth call: the user's credentials.
 */
data class ProxyAuthRequestBody(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String
)
