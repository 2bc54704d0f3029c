/*
 * Fetches the user's event registrations from the proxy REGISTRATIONS endpoint with a GET that
 * carries the sso id and token. The JSON body is parsed with Gson and each entry becomes a
 * TimedItem with a numeric state, keyed by event id. Favorite events with extraCount 1 that the
 * response leaves out are added with state 0. The full map goes to analytics. The callback
 * receives false on a transport failure, an unparsable body or a non-zero error_code, and true
 * after tracking succeeds.
 */
package app.favorites

import app.analytics.AnalyticsTracker
import app.core.SyncPrefs
import app.data2.EventFavorites
import app.data2.TimedItem
import app.proxy2.ProxyEndpoint
import app.proxy2.ProxyRequestFactory
import app.proxy2.proxyExceptionOf
import app.util.DateUtil
import app.util.LogUtil
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.selbero.azimov.model.Event
import common.ResultCallback
import proxy.config.ProxyConfig
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse.Entry as RegistrationEntry
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse

open class FavoriteRegistrationSync {
    private val logTag = FavoriteRegistrationSync::class.java.simpleName

    /**
     * A null array gives an empty map. If an eventId appears twice, the later entry overwrites the
     * earlier one. Statuses map Registered to 1, Waitlisted to 2 and Alternate to 3, and any other
     * string, null included, maps to 0.
     */
    protected fun parseRegistrations(entries: Array<RegistrationEntry>?): HashMap<String, TimedItem<Event>> {
        val dataObjects = HashMap<String, TimedItem<Event>>()
        entries?.forEach {
            val serialId = Event.getSerialByName(it.eventId)
            val state = when(it.status) {
                "Registered" -> 1
                "Waitlisted" -> 2
                "Alternate" -> 3
                else -> 0
            }
            // A missing createdAt leaves the creation time null rather than failing the entry.
            val timeCreated = it.createdAt?.let { date ->
                DateUtil.parseIso8601(date)
            }
            dataObjects[it.eventId] = TimedItem(timeCreated, Event(serialId), state)
        }
        return dataObjects
    }

    /**
     * Only JsonSyntaxException is caught, which is logged and turned into a null result that the
     * caller handles.
     */
    protected fun parseResponse(jsonString: String): ProxyRegistrationGetResponse? {
        try {
            return Gson().fromJson(jsonString, ProxyRegistrationGetResponse::class.java)
        } catch (e: JsonSyntaxException) {
            LogUtil.logDebug(logTag, "parseResponse: $e")
        }
        return null
    }

    /**
     * Keys here are originalSerial values. A copy of the map is searched, so the lookups see only
     * the entries parsed from the response. For example, a favorite with extraCount 1 and serial
     * "A" that is absent from the response is added as "A" mapped to TimedItem(null, event, 0).
     */
    protected fun addMissingActiveEvents(syncFavoritesMap: HashMap<String, TimedItem<Event>>) {
        val map = syncFavoritesMap.toMap()
        // active events that require registration but were not returned by the api
        val missingRegistrationItems = mutableListOf<Event>()
        EventFavorites.getFavoriteEvents().forEach() {
            if ((1 == it.extraCount) && !map.containsKey(it.originalSerial)) {
                missingRegistrationItems.add(it)
            }
        }

        missingRegistrationItems.forEach {
            syncFavoritesMap.put(it.originalSerial,
                TimedItem<Event>(null, it,  0)
            )
        }
    }

    /**
     * The default credentials are read from SyncPrefs at each call, so callers can pass other
     * values to override them.
     */
    fun syncRegistration(callback: ResultCallback?, ssoId: String = SyncPrefs.getExternalUserId(), ssoToken: String = SyncPrefs.getExternalToken()) {
        val config = ProxyConfig()
        val requestFactory = ProxyRequestFactory(config)
        val params = mapOf( "sso_id" to ssoId, "sso_token" to ssoToken)
        val request = requestFactory.createRequest(ProxyEndpoint.REGISTRATIONS).get().withParams(params)
        request.withResponseHandler{ status , string, status2 ->

            if (!status) {
                request.proxyExceptionOf()
                callback?.onResult(status)
                return@withResponseHandler
            }


            val response = parseResponse(string)
            // A null response makes response?.errorCode null, which is not 0, so this one check
            // rejects both a parse failure and a server error.
            if (response?.errorCode != 0 || response == null) {
                response?.let {
                    LogUtil.logDebug(logTag, "GET registrations call failed with error_code=${it.errorCode}, msg=${it.message}")
                }

                // fallback to favorites and active events
                callback?.onResult(false)
                return@withResponseHandler
            }

            val entries = response.data
            val syncFavoritesMap = parseRegistrations(entries?.registrations)
            addMissingActiveEvents(syncFavoritesMap)

            // Analytics receives the added state-0 items as well as the parsed registrations.
            AnalyticsTracker().trackRegistrations(syncFavoritesMap.values.toList())
            callback?.onResult(true)
        }

        // The response handler is attached above, before the request is enqueued.
        request.enqueue()
    }
}
