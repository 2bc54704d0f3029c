/*
 * Turns the proxy's meetings JSON object into Meeting models. parseObject turns the JSONObject
 * back into a string and decodes it into MeetingsResponse with one shared Gson. When no error code
 * is present, it copies each meeting's fields, a text description built by buildDescription and
 * its data extensions onto a new Meeting. parseArray returns null. Section titles and status
 * labels come from the ProxyConfig passed in, or from a new one by default.
 */
package meeting

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.selbero.azimov.model.Meeting
import proxy.config.ProxyConfig
import org.json.JSONArray
import org.json.JSONObject
import sync.SyncParser
import app.util.DateUtil
import java.util.Locale

open class MeetingParser(
	val mConfig: ProxyConfig = ProxyConfig()
) : SyncParser {
	override fun parseArray(array: JSONArray?): MutableList<Meeting>? = null
	override fun parseObject(json: JSONObject?): MutableList<Meeting>? {
		val meetings = ArrayList<Meeting>()

		var response: MeetingsResponse? = null

		try {
			// A null json becomes the text "null", which Gson decodes to a null response; the loop
			// below then has nothing to visit and the list comes back empty.
			val jsonStr = json.toString()
			response = gson.fromJson(jsonStr, MeetingsResponse::class.java)
		} catch (e: JsonIOException) {
			Log.d("ProxyMeetingParser", "parseObject: $e")
		}

		// A missing error_code counts as success, even if data or meetings is absent. Any error
		// code, including 0, takes the logging branch and returns an empty list.
		if (response?.errorCode == null) {
			// returned without any errors
			response?.data?.meetings?.forEach {
				val meeting = Meeting(it.id)
				meeting.setName(it.name)
				meeting.startTime = DateUtil.parseIso8601(it.startTime)
				meeting.endTime = DateUtil.parseIso8601(it.endTime)
				meeting.topRightImage = it.picture
				// Precondition: every meeting in the payload has a location object.
				meeting.location = it.location!!.name
				meeting.description = buildDescription(it)

				meeting.addDataExtensions(it)

				meetings.add(meeting)
			}
		} else {
			// error
			Log.d("ProxyMeetingParser", "parseObject: Error returned from server. Error code: ${response?.errorCode}  Message: ${response?.message}")
		}

		return meetings
	}

	/**
	 * Result layout: the meeting's own description, then a status block, an organizer block and a
	 * participants block, each headed by a configured title. Example: description "Kickoff", a
	 * mapped status "Open" and no people give "Kickoff\n\n<status title>\nOpen".
	 */
	protected open fun buildDescription(meeting: MeetingsResponse.MeetingsData.Meeting): String {
		val description = if (meeting.description != null && !meeting.description.isBlank()) {
			StringBuilder(meeting.description)
		} else {
			StringBuilder()
		}

		if (description.isNotEmpty()) {
			description.append('\n')
			description.append('\n')
		}

		val statusMap = mConfig.meetingStatusMapping
		// The status is lowercased to look up a label, so "CONFIRMED" looks up "confirmed"; if
		// that key is missing, the raw status is used. With no mapping, the status block is
		// skipped; with a mapping, the status must be non-null.
		val status: String = statusMap?.optString(meeting.status!!.lowercase(Locale.US), meeting.status) ?: ""

		if (!status.isBlank()) {
			description.append(mConfig.meetingStatusTitle)
			description.append('\n')
			description.append(status)
		}

		meeting.organizer?.let { person ->
			description.append('\n')
			description.append('\n')
			description.append(mConfig.meetingOrganizerTitle)
			description.append('\n')
			description.append(person.name)

			// The organizer line reads "name, title - company", and a blank title or company is
			// left out.
			if (person.title != null && !person.title.isBlank()) {
				description.append(", ")
				description.append(person.title)
			}

			if (person.company != null && !person.company.isBlank()) {
				description.append(" - ")
				description.append(person.company)
			}
		}

		// An absent or empty participants array adds no block.
		meeting.participants?.takeIf { it.isNotEmpty() }?.let {participants ->
			description.append('\n')
			description.append('\n')
			description.append(mConfig.meetingParticipantsTitle)
			description.append('\n')

			var index = 0

			participants.forEach { person ->
				description.append(person.name)

				if (person.title != null && !person.title.isBlank()) {
					description.append(", ")
					description.append(person.title)
				}

				if (person.company != null && !person.company.isBlank()) {
					description.append(" - ")
					description.append(person.company)
				}

				// This keeps the last participant without a trailing newline; with 3 participants,
				// newlines follow indices 0 and 1 only.
				if (index < participants.size -1) {
					description.append('\n')
				}

				index ++
			}
		}

		return description.toString()
	}

	/**
	 * Declared as an extension on Meeting so that addExtra lands on the model being built; a null
	 * list adds nothing.
	 */
	protected open fun Meeting.addDataExtensions(meeting: MeetingsResponse.MeetingsData.Meeting) {
		meeting.dataExtensions?.forEach {
			// key, value, title, subtitle, icon
			addExtra(
				it.key,
				it.value,
				it.title,
				it.subtitle,
				it.pictureUrl
			)
		}
	}

	/**
	 * One Gson instance is shared by all parsers and created on first use.
	 */
	private companion object {
		private val gsonLazy = lazy {
			Gson()
		}

		private val gson: Gson
			get() = gsonLazy.value
	}
}
