/*
 * Turns a server meetings JSON object into Meeting items, appends the user's personal times, and
 * returns one list. parseObject(JSONObject) wraps the private Gson-based parser in an observable
 * that runs on subscribe. It merges that with the personal-times stream from the product component
 * and blocks until the combined list is ready. Each server meeting's description is built as plain
 * text from its description, status, organizer and participants, using section titles from the
 * ProxyConfig. An error from either stream is logged, and the caller gets null instead of a
 * partial list.
 */
package app.meetings

import app.product.ProductComponentProvider
import app.util.DateUtil
import app.util.LogUtil
import com.pritelor.core.model.Product
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.selbero.azimov.model.Meeting
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import meeting.MeetingParser
import meeting.MeetingsResponse
import org.json.JSONObject
import personaltime.PersonalTime
import proxy.config.ProxyConfig
import java.util.Locale

open class ProxyMeetingsPTParser(config: ProxyConfig = ProxyConfig()) : MeetingParser(config) {
    companion object {
        private const val TAG = "ProxyMeetingsPTParser"
    }

    /**
     * Resolved on the first call to getComponent, so Product only has to be ready by the first
     * parse, not when the parser is constructed.
     */
    private val componentLazy = lazy { Product.getInstance().getComponent(ProductComponentProvider::class.java) }
    private fun getComponent() = componentLazy.value
    private fun loadPersonalTimes(): Observable<Meeting> {
        return getComponent().getProductServices().personalTimes().map { toMeeting(it) }
    }

    /**
     * Returns null rather than an empty list when either source fails, so callers must tell that
     * apart from a successful parse with no meetings.
     */
    override fun parseObject(`object`: JSONObject?): MutableList<Meeting>? {
        val server = createObservable(`object`)
        val pts = loadPersonalTimes()
        try {
            // Combines the server meetings with the personal times and blocks until all are collected into one list
            return Observable.merge(server, pts).toList().blockingGet()
        }
        catch (e: Throwable) {
            LogUtil.logDebug(TAG, e.toString())
        }
        return null
    }

    protected open fun createObservable(`object`: JSONObject?): Observable<Meeting> {
        // Emits the meetings parsed from the server response
        return Observable.create { emitter -> parseObject(`object`, emitter) }
    }
    protected open fun toMeeting(personalTime: PersonalTime): Meeting {
        val meeting = Meeting(personalTime.id)
        meeting.setName(personalTime.name)
        meeting.startTime = personalTime.startTime
        meeting.endTime = personalTime.endTime
        meeting.location = personalTime.location
        // Marks the meeting as a personal time, so it can be told apart from the server meetings
        // in the merged list.
        meeting.addExtra("meeting_type", "personal_time", null, null, null)

        // A null or blank description becomes empty and gets no separator; a non-blank one gets
        // two trailing newlines, so "Lunch" becomes "Lunch\n\n".
        val description = personalTime.description?.takeIf { !it.isBlank() } ?: ""
        val details = StringBuilder(description)
        if (details.isNotEmpty()) {
            details.append('\n')
            details.append('\n')
        }

        meeting.description = details.toString()
        return meeting
    }

    private fun parseObject(obj: JSONObject?, emitter: ObservableEmitter<Meeting>) {
        val gson = Gson()
        // Only JsonIOException is caught here; other exceptions thrown inside the
        // Observable.create lambda are routed by RxJava to onError, which reaches the outer catch.
        val response: MeetingsResponse? = try {
            gson.fromJson(obj.toString(), MeetingsResponse::class.java)
        }
        catch (e: JsonIOException) {
            LogUtil.logDebug(TAG, "parseObject: ${e.message}")
            null
        }

        // A null response also takes this branch, for example a null object that serializes to
        // "null". It emits nothing and completes, so only a present errorCode fails the stream.
        if (response?.errorCode == null) {
            response?.data?.meetings?.forEach {
                val meeting = Meeting(it.id)
                meeting.setName(it.name)
                meeting.startTime = DateUtil.parseIso8601(it.startTime)
                meeting.endTime = DateUtil.parseIso8601(it.endTime)
                meeting.topRightImage = it.picture
                meeting.location = it.location?.name

                // Create the details page, starting with the description followed by two newlines when it is present.
                val description = it.description?.takeIf { !it.isBlank() } ?: ""
                val details = StringBuilder(description)

                if (details.isNotEmpty()) {
                    details.append('\n')
                    details.append('\n')
                }
                // Looks up the lowercased status in the configured mapping and falls back to the
                // raw status when the key is missing. With status "Confirmed" and mapping
                // {"confirmed":"Accepted"}, this yields "Accepted". A null mapping or a blank
                // result skips the status section.
                val statusText = mConfig.meetingStatusMapping
                        ?.optString(it.status?.lowercase(Locale.ROOT), it.status)
                        ?.takeIf { !it.isBlank() }
                if (statusText != null) {
                    details.append(mConfig.meetingStatusTitle)
                    details.append('\n')
                    details.append(statusText)
                }
                // The organizer section always starts with two newlines, even when no description
                // or status came before it. It renders as "name, title - company", and blank title
                // or company parts are omitted.
                it.organizer?.let {
                    details.append('\n')
                    details.append('\n')
                    details.append(mConfig.meetingOrganizerTitle)
                    details.append('\n')
                    details.append(it.name)
                    if (!it.title.isNullOrBlank()) {
                        details.append(", ")
                        details.append(it.title)
                    }
                    if (!it.company.isNullOrBlank()) {
                        details.append(" - ")
                        details.append(it.company)
                    }
                }
                // Participants appear one per line in the same "name, title - company" form as the
                // organizer; an empty list adds no section at all.
                it.participants?.takeIf { it.isNotEmpty() }?.let {
                    details.append('\n')
                    details.append('\n')
                    details.append(mConfig.meetingParticipantsTitle)
                    details.append('\n')
                    for (i in it.indices) {
                        val participant = it[i]
                        details.append(participant.name)
                        if (!participant.title.isNullOrBlank()) {
                            details.append(", ")
                            details.append(participant.title)
                        }
                        if (!participant.company.isNullOrBlank()) {
                            details.append(" - ")
                            details.append(participant.company)
                        }

                        // If we are not at the end, insert a newline
                        if (i < it.size - 1) {
                            details.append('\n')
                        }
                    }
                }

                meeting.description = details.toString()
                emitter.onNext(meeting)
            }
            // Completion comes only after every meeting has been emitted, which lets toList in
            // parseObject(JSONObject) produce its list.
            emitter.onComplete()
        }
        else {
            // This error reaches parseObject(JSONObject), which logs it and returns null.
            emitter.onError(Exception("parseObject: Error returned from server. Error code: ${response.errorCode} Message: ${response.message}"))
        }
    }
}
