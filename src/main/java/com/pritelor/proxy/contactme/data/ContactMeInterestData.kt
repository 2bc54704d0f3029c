package com.pritelor.proxy.contactme.data

import com.google.gson.annotations.SerializedName

/**
 * The interest part of a contact-me request.
 */
data class ContactMeInterestData(
    @SerializedName("comment") val comment: String?
)
