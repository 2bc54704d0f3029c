package sync

import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.ListSyncHandler

/**
 * Where the list sync fetches the user's meetings: the request, the kind of response it gives and
 * the parser for it.
 */
interface SyncSource {
    fun createRequest(): ApiRequest
    fun getResponseType(): ListSyncHandler.ResponseType
    fun createParser(): SyncParser
}
