/*
 * Keeps the terms acceptance flag in a global preference and reports each acceptance as an
 * analytics event carrying the terms URI.
 */
package termsofservice

import analytics.AnalyticsEvent
import android.net.Uri
import com.selbero.azimov.model.GlobalPrefs
import metrics.MetricsComponent
import common.PreferenceEditor

class TosUseCase(private val analyticsComponent: MetricsComponent, private val config: TosConfig = TosConfig(),
                 private val preference: PreferenceEditor = GlobalPrefs.getInstance()) {

    fun accept(tosUri: Uri) {

        preference.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, true)

        analyticsComponent.analyticsTrackUseCase.track(object : AnalyticsEvent {
            override val name: String = "tos_accepted.v1"
            override val params: Map<String, Any> = mapOf(PARAM_TOS_URL to tosUri)
        })
    }

    fun revokeAcceptance() {
        preference.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false)
    }

    /**
     * Acceptance is required only when the feature is enabled and the stored flag is not true; a
     * flag never written reads as false, so a fresh install must accept.
     */
    fun isAcceptanceRequired() = config.isEnabled() && !preference.getBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false)

    companion object {
        // Preferences
        private const val PREF_TERMS_OF_SERVICE_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED"

        // Analytics
        private const val PARAM_TOS_URL = "tosUrl"

    }
}
