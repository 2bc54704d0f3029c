package oauth2

import app.auth.config.OAuthConfig
import com.github.scribejava.core.builder.ServiceBuilder

internal class OAuthServiceSettings(settings: OAuthConfig) : ServiceBuilder(
    settings.clientId
) {

    /**
     * Each optional setting is applied only when non-null and not blank; otherwise it
     * is left unset here.
     */
    init {
        var property = settings.clientSecret
        if (property != null && !property.isBlank()) {
            this.apiSecret(property)
        }
        property = settings.callbackUrl
        if (property != null && !property.isBlank()) {
            this.callback(property)
        }
        property = settings.scope()
        if (property != null && !property.isBlank()) {
            this.defaultScope(property)
        }
        property = settings.responseType
        if (property != null && !property.isBlank()) {
            this.responseType(property)
        }
    }
}
