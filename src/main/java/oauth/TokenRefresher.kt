package oauth

import android.content.Context
import app.core.SyncPrefs
import app.okta.AuthorizationRequestFactory
import app.okta.OktaAttendeeApi
import app.okta.OktaRefreshService
import org.json.JSONObject
import java.io.IOException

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
        } catch (e: IOException) {
            // An unreachable sign-in service is left to the caller, which keeps the session.
            throw e
        } catch (e: Exception) {
            // Any other failure (a refused token, a response without a token) logs out and
            // reports false to the listener.
            attendeeApi.performLogout()
            refreshAuthOnFinishListener(false)
        }
    }
}
