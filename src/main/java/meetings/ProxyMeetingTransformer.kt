/*
 * Converts one proxy meeting into a Meeting, or into null when either time cannot be parsed. Start
 * and end times are parsed as ISO-8601 and placed in UTC. The description is assembled from the
 * meeting's own text, its mapped status, the organizer and the participants, using section titles
 * from ProxyConfig. Data extensions are copied and tagged with the meeting id. All helpers are
 * open and protected, so subclasses can change single steps while transform keeps the same order.
 */
package meetings

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import app.util.DateUtil
import app.util.LogUtil
import proxy.config.ProxyConfig
import meeting.DataExtension
import meeting.Meeting
import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale

open class ProxyMeetingTransformer(
    protected open val proxyConfig: ProxyConfig
) {
    /**
     * Sections are joined by blank lines. For example, description "Review", status mapped to
     * "Confirmed" and one organizer gives "Review\n\n<status title>\nConfirmed\n\n<organizer
     * title>\n<person>".
     */
    protected open fun buildDescription(proxyMeeting: ProxyMeetingResponse.Data.Meeting): String {
        // A blank description counts as absent, so no leading blank line is added for it.
        val description = StringBuilder(proxyMeeting.description?.takeIf { it.isNotBlank() }.orEmpty())

        if (description.isNotEmpty()) {
            description.append('\n').append('\n')
        }

        var translatedStatus = ""
        val meetingStatusMapping = proxyConfig.meetingStatusMapping

        proxyMeeting.status?.let { originalStatus ->
            if (meetingStatusMapping != null) {
                // The lookup key is the status lowercased with Locale.ROOT, and the original
                // status is passed as the fallback value.
                translatedStatus = meetingStatusMapping.optString(originalStatus.lowercase(Locale.ROOT), originalStatus)
            }
        }

        // Without a mapping, translatedStatus stays empty, so no status section appears even when
        // the meeting has a status.
        if (translatedStatus.isNotBlank()) {
            description.append(proxyConfig.meetingStatusTitle).append('\n').append(translatedStatus)
        }

        // The organizer and participants sections always start with two newlines, even when
        // nothing was written before them.
        if (proxyMeeting.organizer != null) {
            description.append('\n').append('\n').append(proxyConfig.meetingOrganizerTitle)
            description.append('\n')
            appendPerson(description, proxyMeeting.organizer)
        }

        val attendees = proxyMeeting.participants

        if (!attendees.isNullOrEmpty()) {
            description.append('\n').append('\n').append(proxyConfig.meetingParticipantsTitle)
            description.append('\n')

            // A newline goes between people but not after the last one, so two participants give
            // "A\nB".
            attendees.forEachIndexed { index, person ->
                appendPerson(description, person)

                if (index < attendees.size - 1) {
                    description.append('\n')
                }
            }
        }

        return description.toString()
    }

    /**
     * Writes the name, then ", title", then " - agency", skipping blank or null parts. A title of
     * "Director" with a blank agency gives "<name>, Director".
     */
    protected open fun appendPerson(stringBuilder: StringBuilder, person: ProxyMeetingResponse.Data.Meeting.Person) {
        stringBuilder.append(person.name)

        person.title?.let {
            if (it.isNotBlank()) {
                stringBuilder.append(", ")
                stringBuilder.append(person.title)
            }
        }

        person.agency?.let { agency ->
            if (agency.isNotBlank()) {
                stringBuilder.append(" - ")
                stringBuilder.append(person.agency)
            }
        }
    }

    /**
     * Returns null when the meeting has no extension list, while an empty list maps to an empty
     * list; a null key becomes an empty string.
     */
    protected open fun buildExtensions(meeting: ProxyMeetingResponse.Data.Meeting): List<DataExtension>? {
        val extensions = meeting.dataExtensions ?: return null

        return extensions.map { extension ->
            DataExtension(
                meeting.id,
                extension.key.orEmpty(),
                extension.value,
                extension.type,
                extension.label,
                extension.category
            )
        }
    }

    /**
     * Converts through epoch milliseconds from DateUtil into a UTC ZonedDateTime. It logs and
     * returns null when parsing or the conversion fails.
     */
    protected open fun parseDate(timeString: String): ZonedDateTime? {
        val millis = DateUtil.parseIso8601(timeString)?.time

        if (millis == null) {
            LogUtil.logTrace(TAG, "Could not parse meeting date of $timeString")
            return null
        }

        var timeStart: ZonedDateTime? = null

        try {
            timeStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.of("UTC"))
        } catch (e: DateTimeException) {
            LogUtil.logTraceOrError(TAG, "Error when parsing meeting date of $timeString ", e)
        }

        return timeStart
    }

    open fun transform(proxyMeeting: ProxyMeetingResponse.Data.Meeting): Meeting? {
        // If either time is missing, the whole meeting is dropped rather than kept with a partial
        // range.
        val timeStart = parseDate(proxyMeeting.startTime) ?: return null
        val timeEnd = parseDate(proxyMeeting.endTime) ?: return null

        // The timezone argument is left to its default value
        val meeting = Meeting(
            proxyMeeting.title,
            timeStart,
            timeEnd,
            proxyMeeting.id,
            proxyMeeting.location?.name, // location
            summary = proxyMeeting.summary,
            description = buildDescription(proxyMeeting),
            extras = buildExtensions(proxyMeeting)
        )

        return meeting
    }

    companion object {
        private const val TAG = "ProxyMeetingTransformer"
    }
}
