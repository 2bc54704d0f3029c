package com.pritelor.proxy.recommendations

import com.google.gson.annotations.SerializedName

/**
 * Answer of the proxy's recommendations call. A failed call carries an error code and a message.
 */
data class ProxyRecommendationsResponse(
    @SerializedName("msg") val message: String?,
    @SerializedName("data") val data: RecommendationsData?,
    @SerializedName("error_code") val errorCode: Int?
) {
    data class RecommendationsData(
        @SerializedName("recommendations") val recommendations: List<Recommendation>?
    ) {
        /**
         * One recommended item: its original id, its object type and group, and the score the
         * proxy gives it.
         */
        data class Recommendation(
            @SerializedName("id") val id: String,
            @SerializedName("type") val type: String,
            @SerializedName("group") val group: String?,
            @SerializedName("score") val score: String?
        )
    }
}
