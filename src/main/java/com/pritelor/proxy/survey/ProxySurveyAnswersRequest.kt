package com.pritelor.proxy.survey

import com.google.gson.annotations.SerializedName

/**
 * Body of the proxy's survey answers call: the survey, the objects it was answered for and the
 * answer of each item.
 */
data class ProxySurveyAnswersRequest(
    @SerializedName("survey_id") val surveyId: String,
    @SerializedName("links") val links: List<Link>,
    @SerializedName("answers") val answers: List<Answer>
) {
    data class Link(@SerializedName("id") val id: String, @SerializedName("type") val type: String)

    data class Answer(@SerializedName("id") val id: String, @SerializedName("value") val value: Any?)
}
