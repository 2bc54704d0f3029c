package oauth2

import app.auth.config.OAuthConfig
import ov.h_2

internal class OAuthServiceSettings(settings: OAuthConfig) : yi.a_2(
    settings.b()
) {

    /**
     * Each optional setting is applied only when non-null and not rejected by h_2.r; otherwise it
     * is left unset here.
     */
    init {
        var property = settings.e()
        if (property != null && !h_2.r(property)) {
            this.b(property)
        }
        property = settings.i()
        if (property != null && !h_2.r(property)) {
            this.d(property)
        }
        property = settings.scope()
        if (property != null && !h_2.r(property)) {
            this.f(property)
        }
        property = settings.a()
        if (property != null && !h_2.r(property)) {
            this.e(property)
        }
    }
}
