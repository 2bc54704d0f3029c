package com.pritelor.proxy.contactme.data

import com.google.gson.annotations.SerializedName

/**
 * What a contact-me request asks for: who is to be contacted, a comment and the interest.
 */
data class ProxyContactMeData(
    @SerializedName("reciever") val reciever: String,
    @SerializedName("comment") val comment: String,
    @SerializedName("interest") val interest: ContactMeInterestData
)
