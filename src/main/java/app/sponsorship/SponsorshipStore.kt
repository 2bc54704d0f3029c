package app.sponsorship

import android.content.Context
import app.sponsorship.actions.SponsorshipMapping
import app.sponsorship.local.LocalSponsorshipSource
import app.sponsorship.model.SponsorshipData
import com.selbero.azimov.Controller

/**
 * Keeps the last fetched sponsorships in the app's preferences, as the service's JSON with the time
 * they were fetched; none (time 0) until the first fetch.
 */
open class SponsorshipStore(private val mapping: SponsorshipMapping = SponsorshipMapping()) : LocalSponsorshipSource {

    private val preferences by lazy { Controller.getAppContext().getSharedPreferences("sponsorships", Context.MODE_PRIVATE) }

    override fun store(data: SponsorshipData) {
        preferences.edit().putLong(KEY_TIMESTAMP, data.timestamp).putString(KEY_JSON, mapping.toJson(data.sponsorships)).apply()
    }

    override fun load(): SponsorshipData =
        SponsorshipData(preferences.getLong(KEY_TIMESTAMP, 0L), mapping.fromJson(preferences.getString(KEY_JSON, null)))

    private companion object {
        const val KEY_TIMESTAMP = "timestamp"
        const val KEY_JSON = "json"
    }
}
