/*
 * Supplies the meetings sync: a MeetingParser for the reply, an OBJECT response type and a GET
 * request to the proxy meetings endpoint. The request carries the user's SSO id and token, read
 * from SyncPrefs. The id and token are open properties, so a subclass can supply other
 * credentials.
 */
package meeting

import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.ListSyncHandler.ResponseType
import proxy.config.ProxyConfig
import app.core.SyncPrefs
import app.proxy2.ProxyEndpoint
import app.proxy2.ProxyRequestFactory
import sync.SyncParser
import sync.SyncSource

/**
 * A proxy implementation for retrieving meetings
 */
open class MeetingDataSource : SyncSource {
	override fun createParser(): SyncParser {
		return MeetingParser()
	}

	override fun getResponseType(): ResponseType = ResponseType.OBJECT

	override fun createRequest(): ApiRequest {
		val pc = ProxyConfig()
		val rf = ProxyRequestFactory(pc)
		val params: MutableMap<String, Any> = HashMap()
		// The id and token are read through the open properties each time a request is built, so
		// overrides take effect here.
		params["sso_id"] = userId
		params["sso_token"] = userToken
		return rf.createRequest(ProxyEndpoint.MEETINGS).get().withParams(params)
	}

	open val userId: String
		get() = SyncPrefs.getExternalUserId() // SSO ID

	open val userToken: String
		get() = SyncPrefs.getExternalToken() // our token
}
