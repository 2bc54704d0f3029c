package oauth

import android.content.Context
import app.core.SyncPrefs
import app.okta.AuthorizationRequestFactory
import app.okta.OktaAttendeeApi
import app.okta.OktaRefreshService
import org.json.JSONObject
import com.github.scribejava.core.exceptions.OAuthException as TokenException

class TokenRefresher(context: Context, attendeeApi: OktaAttendeeApi) : OktaRefreshService(context, attendeeApi) {

    override fun getOktaApi(): AuthorizationRequestFactory {
        return OAuthRequest(settings)
    }

    override fun refreshAuth(refreshAuthOnFinishListener: (Boolean) -> Unit) {
        try {
            // Uses the stored external refresh token.
            val response = getOktaApi().refreshAccessToken(SyncPrefs.getExternalRefreshToken())
            val accessToken = JSONObject(response.rawResponse).getString("access_token")
            // Passes a null request, so the stored PKCE challenge and verifier are overwritten
            // with null.
            attendeeApi.storeTokenResponse(null, response)
            attendeeApi.saveAccessToken("", accessToken) { successful ->
                if (successful != true) {
                    attendeeApi.performLogout()
                }
                refreshAuthOnFinishListener(successful)
            }
        } catch (e: TokenException) {
            // Any TokenException logs out and reports false to the listener.
            attendeeApi.performLogout()
            refreshAuthOnFinishListener(false)
        }
    }
}
