/*
 * Gson maps the meetings call's JSON onto these nested classes by their SerializedName keys. On a
 * failed call, message and code are set. A key missing from the JSON leaves its nullable field
 * null.
 */
package com.pritelor.proxy.meeting

import com.google.gson.annotations.SerializedName

/**
 * Answer of the proxy's meetings call. A failed call carries a code and a message.
 */
data class ProxyMeetingResponse(
    @SerializedName("msg") val message: String? = null,
    @SerializedName("data") val data: Data? = null,
    @SerializedName("error_code") val code: Int? = null
) {
    /**
     * Both the meetings list and each of its entries may be null, so a reader has to check both
     * levels.
     */
    data class Data(
        @SerializedName("meetings") val meetings: List<Meeting?>? = null
    ) {
        /**
         * One meeting. Id, title, start time and end time are the only fields without a default,
         * and the times stay the strings that were sent.
         */
        data class Meeting(
            @SerializedName("id") val id: String,
            @SerializedName("title") val title: String,
            @SerializedName("start_time") val startTime: String,
            @SerializedName("end_time") val endTime: String,
            @SerializedName("status") val status: String? = null,
            @SerializedName("location") val location: Location? = null,
            @SerializedName("summary") val summary: String? = null,
            @SerializedName("description") val description: String? = null,
            @SerializedName("organizer") val organizer: Person? = null,
            @SerializedName("participants") val participants: List<Person>? = null,
            @SerializedName("data_extensions") val dataExtensions: List<DataExtension>? = null
        ) {
            data class Location(
                @SerializedName("name") val name: String? = null
            )

            /**
             * This one type serves both the single organizer and each participant.
             */
            data class Person(
                @SerializedName("name") val name: String? = null,
                @SerializedName("title") val title: String? = null,
                @SerializedName("agency") val agency: String? = null
            )

            /**
             * An extra key/value pair on a meeting, with the type, label and category sent beside
             * it. Every part may be absent.
             */
            data class DataExtension(
                @SerializedName("key") val key: String? = null,
                @SerializedName("value") val value: String? = null,
                @SerializedName("type") val type: String? = null,
                @SerializedName("label") val label: String? = null,
                @SerializedName("category") val category: String? = null
            )
        }
    }
}
