package com.pritelor.proxy.websurvey

import com.google.gson.annotations.SerializedName

/**
 * Answer of the proxy's web survey call.
 */
data class ProxyWebSurveyResponse(
    @SerializedName("data") val data: Data? = null
) {
    data class Data(
        @SerializedName("surveys") val surveys: List<Survey>? = null
    )
}
