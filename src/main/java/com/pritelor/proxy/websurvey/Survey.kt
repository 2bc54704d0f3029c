package com.pritelor.proxy.websurvey

import com.google.gson.annotations.SerializedName

/**
 * One web survey of the user: its id, its status ("completed" once answered) and its address.
 */
data class Survey(
    @SerializedName("id") val id: String,
    @SerializedName("status") val status: String?,
    @SerializedName("url") val url: String
)
