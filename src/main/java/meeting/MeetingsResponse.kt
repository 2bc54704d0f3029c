/*
 * Gson model of the proxy meetings reply. It has an envelope with request id, message, error code
 * and a data object. That object holds meetings with string times, status, location, organizer,
 * participants and key/value data extensions. Every field is a nullable val that defaults to null,
 * so absent JSON keys stay null. Gson fills present keys by reflection. Private fields are decoded
 * but cannot be read outside their class.
 */
package meeting

import com.google.gson.annotations.SerializedName

class MeetingsResponse {
	@SerializedName("request_id")
	private val requestId: String? = null

	@SerializedName("msg")
	val message: String? = null

	@SerializedName("data")
	val data: MeetingsData? = null

	/**
	 * MeetingParser treats any non-null value as a failed response.
	 */
	@SerializedName("error_code")
	val errorCode: Int? = null

	class MeetingsData {
		@SerializedName("meetings")
		val meetings: Array<Meeting>? = null

		class Meeting {
			@SerializedName("id")
			val id: String? = null

			@SerializedName("name")
			val name: String? = null

			/**
			 * This and end_time stay strings here; the parser converts them with
			 * DateUtil.parseIso8601.
			 */
			@SerializedName("start_time")
			val startTime: String? = null

			@SerializedName("end_time")
			val endTime: String? = null

			/**
			 * The parser lowercases this raw value to look up a display label.
			 */
			@SerializedName("status")
			val status: String? = null

			/**
			 * The parser requires this to be present for every meeting.
			 */
			@SerializedName("location")
			val location: Location? = null

			class Location {
				@SerializedName("id")
				private val id: String? = null

				@SerializedName("name")
				val name: String? = null
			}

			@SerializedName("type")
			private val type: String? = null

			@SerializedName("description")
			val description: String? = null

			@SerializedName("picture")
			val picture: String? = null

			@SerializedName("organizer")
			val organizer: Person? = null

			/**
			 * Used for both the organizer and each participant; only name, title and company are
			 * read.
			 */
			class Person {
				@SerializedName("id")
				private val id: String? = null

				@SerializedName("name")
				val name: String? = null

				@SerializedName("title")
				val title: String? = null

				@SerializedName("company")
				val company: String? = null

				@SerializedName("description")
				private val description: String? = null

				@SerializedName("email")
				private val email: String? = null

				@SerializedName("website")
				private val website: String? = null

				@SerializedName("picture")
				private val picture: String? = null
			}

			@SerializedName("participants")
			val participants: Array<Person>? = null

			@SerializedName("data_extensions")
			val dataExtensions: List<DataExtension>? = null

			/**
			 * The parser passes each entry's five fields to Meeting.addExtra.
			 */
			class DataExtension {
				@SerializedName("key")
				val key: String? = null

				@SerializedName("value")
				val value: String? = null

				@SerializedName("title")
				val title: String? = null

				@SerializedName("subtitle")
				val subtitle: String? = null

				@SerializedName("picture_url")
				val pictureUrl: String? = null
			}
		}
	}
}
