package com.pritelor.proxy.contactme.data

import com.google.gson.annotations.SerializedName

/**
 * Answer of the contact-me call; message is "Success" when the request was taken.
 */
data class ProxySubmitContactMeResponse(
    @SerializedName("msg") val message: String? = null
)
