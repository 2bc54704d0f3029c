package com.pritelor.proxy.survey

import com.google.gson.annotations.SerializedName

/**
 * Answer of the proxy's survey answers call: whether the answers were taken.
 */
data class ProxySurveyAnswersResponse(
    @SerializedName("msg") val message: String? = null,
    @SerializedName("data") val data: Data? = null
) {
    data class Data(
        @SerializedName("survey_id") val surveyId: String? = null,
        @SerializedName("submitted") val submitted: Boolean = false
    )
}
