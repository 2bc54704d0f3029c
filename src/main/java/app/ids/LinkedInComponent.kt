/*
 * Wires the LinkedIn integration together: it registers the login route and builds the config,
 * OAuth helper and service, account store, login flow and importers. Factory methods create a new
 * object on each call. The session manager and profile service are lazy, so each component
 * instance holds one of each. Because the profile service takes getLoginManager(), the first
 * getApi call also creates the session manager. All members are open, so a subclass can swap any
 * single piece.
 */
package app.ids

import android.content.Context
import app.components.ComponentModule
import app.linkedin.AttendeeExtensionsLoader
import app.linkedin.AttendeeExtensionsSource
import app.linkedin.api.LinkedInProfileService
import app.linkedin.api.ProfileService
import com.pritelor.core.model.Product
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity
import com.selbero.azimov.model.GlobalPrefs
import com.github.scribejava.apis.LinkedInApi20
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.oauth.OAuth20Service
import app.events2.Nav
import oauth.OAuthHelper

open class LinkedInComponent(

        private val context: Context,
        product: Product

) : ComponentModule {


    // Init configuration

    override fun registerRoutes() {
        // Maps the /login_linkedin path to the dialog activity by class name, so navigating to
        // that path opens it.
        Nav.registerPath("/login_linkedin", LinkedInDialogActivity::class.java.name)

    }



    // Factory

    open fun createOAuthHelper(): OAuthHelper {
        // Each call builds a helper over a fresh config.
        return OAuthHelper(createConfig())
    }

    /**
     * Each call builds a new store over GlobalPrefs.getInstance, so stores made here read the same
     * keys.
     */
    open fun createAccountStore(): LinkedInAccountStore {
        return LinkedInAccountStore(GlobalPrefs::getInstance)
    }

    open fun createConfig(): LinkedInConfig {
        return LinkedInConfig()
    }

    open fun createLoginFlow(): LinkedInLoginFlow {
        // Passes this component so the flow's default arguments pull the importers and the shared
        // session manager from here.
        return LinkedInLoginFlow(this)
    }

    open fun createPhotoImporter() : AttendeeExtensionsLoader {
        // Both importers use the single profile service from getApi rather than building their
        // own.
        return AttendeeExtensionsLoader(getApi())
    }
    open fun createProfileImporter() : AttendeeExtensionsSource {
        return AttendeeExtensionsSource(createConfig(), getApi())
    }


    // Services

    private val loginManagerLazy = lazy {

        SessionManager(createAccountStore())

    }

    private val linkedInServiceLazy: Lazy<ProfileService> = lazy {
        // Built once, on the first getApi call; it takes the shared login manager but a fresh
        // config and account store, and reads its base URL from string resources.
        LinkedInProfileService(createConfig(), createOAuthService(), getLoginManager(), createAccountStore(), baseUrl = context.getString(R.string.linkedin_service_base_url))
    }

    open fun getApi(): ProfileService {
        return linkedInServiceLazy.value
    }

    open fun getLoginManager(): SessionManager {
        return loginManagerLazy.value
    }

    /**
     * Builds a new OAuth service on every call from the key, callback, secret and scope the helper
     * supplies.
     */
    open fun createOAuthService(): OAuth20Service {

        val linkedInApiBuilder = ServiceBuilder(createOAuthHelper().apiKey)
        // The callback is set only when the helper gives a non-null, non-blank URL; otherwise the
        // builder gets no callback.
        createOAuthHelper().callbackUrl?.let { callbackUrl ->
            if (!callbackUrl.isBlank())
                linkedInApiBuilder.callback(callbackUrl)
        }
        linkedInApiBuilder.apiSecret(createOAuthHelper().apiSecret)
        linkedInApiBuilder.defaultScope(createOAuthHelper().scope)

        // Targets LinkedIn's OAuth 2.0 endpoints through scribejava's LinkedInApi20.
        return linkedInApiBuilder.build(LinkedInApi20.instance())
    }

    companion object {

    }

}
