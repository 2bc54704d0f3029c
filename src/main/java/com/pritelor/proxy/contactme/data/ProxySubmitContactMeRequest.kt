package com.pritelor.proxy.contactme.data

import com.google.gson.annotations.SerializedName

/**
 * Body of the contact-me call: the user's identity and the request data.
 */
data class ProxySubmitContactMeRequest(
    @SerializedName("sso_id") val secureModePublicId: String,
    @SerializedName("sso_token") val secureModeResultToken: String,
    @SerializedName("data") val contactMeData: ProxyContactMeData
)
