/*
 * Loads the meeting list from the proxy API and converts each entry with ProxyMeetingTransformer.
 * A call first clears the proxy attendee service. It then checks that the provider is configured
 * and sends the request with the configured version, the event code and the stored external user
 * id and token. A successful body is mapped to meetings. A failed response is turned into an
 * exception carrying its code and message.
 */
package meetings

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.selbero.azimov.services.AttendeeService
import app.proxy.auth.ProxyAttendeeApi
import proxy.config.ProxyConfig
import meeting.Meeting
import meeting.MeetingService
import app.proxy.api.ProxyApiServiceProvider
import app.proxy.api.ProxyApi
import app.core.SyncPrefs

open class ProxyMeetingRepository(
    proxyConfig: ProxyConfig = ProxyConfig(),
    protected val transformer: ProxyMeetingTransformer = ProxyMeetingTransformer(proxyConfig),
    protected val proxyServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : MeetingService {
    /**
     * The returned list never holds nulls, because only non-null transform results are added. It
     * throws when the body lacks meeting data or when the request fails.
     */
    override suspend fun fetchMeetings(): List<Meeting?>? {
        // Clear the proxy attendee service state before requesting meetings
        val attendeeService = AttendeeService.getInstance()

        // The state is cleared only when the singleton is the proxy implementation; other attendee
        // services are left untouched.
        if (attendeeService is ProxyAttendeeApi) {
            attendeeService.onCleared()
        }

        val config = proxyServiceProvider.config

        // If the provider is not configured, no request is made and the empty list at the end is
        // returned.
        if (proxyServiceProvider.isConfigured) {

            val proxyApi: ProxyApi = proxyServiceProvider.apiService
            val response = proxyApi.getMeeting(config.proxyVersion, config.eventCode, SyncPrefs.getExternalUserId(), SyncPrefs.getExternalToken())

            if (response.isSuccessful) {
                val result: ProxyMeetingResponse? = response.body()
                // Null entries and meetings the transformer rejects are skipped, so three meetings
                // with one unparseable start time yield two.
                val meetingDatas = result?.data?.meetings?.let { meetings ->
                    ArrayList<Meeting?>().also { meetingList ->
                        meetings.forEach { meeting ->
                            meeting?.let { transformer.transform(meeting) }?.let { transformedMeeting ->
                                meetingList.add(transformedMeeting)
                            }
                        }
                    }
                }
                // An empty meetings array returns an empty list; only a missing data or meetings
                // field reaches the exception.
                return meetingDatas ?: throw Exception("No data in registration response body")
            } else {

                // The body is tried first, and the error parser is used only when the body is
                // null.
                var errorBody = response.body() as ProxyMeetingResponse?

                if (errorBody == null) {
                    errorBody = proxyServiceProvider.errorParser.parseMeetingResponse(response) as ProxyMeetingResponse?
                }

                // When neither source yields a response, the message reads "null: null".
                throw Exception("Meetings request failed: ${errorBody?.code}: ${errorBody?.message}")
            }
        }

        return emptyList()
    }
}
