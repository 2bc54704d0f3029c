/*
 * Wraps the interest use case's toggle with reporting. It reads the session's status, toggles it,
 * and only when the status really moved does it send an analytics event and, with sync allowed,
 * start a sync on the FavoriteSync singleton.
 */
package app.interestsreporting

import analytics.AnalyticsEvent
import analytics.AnalyticsTrackUseCase
import app.interestsdata.Interest
import app.interestsdata.LogoutUseCase
import com.pritelor.core.model.MeetingId
import com.selbero.azimov.services.FavoriteSync
import favorites.FavoriteSyncHolder

/**
 * Changes a session's interest for the user: records the change for analytics
 * ("interest_change.v1") and, when the favorites sync is allowed, sends it.
 */
open class ActionReporter(
    private val state: FavoriteSyncHolder,
    private val useCase: LogoutUseCase,
    private val trackUseCase: AnalyticsTrackUseCase
) {
    open suspend fun toggle(id: MeetingId): Interest {
        // The status is read before the toggle so that only real changes are reported: a Locked or
        // CannotBeInterested session comes back from the use case unchanged and sends nothing.
        val before = useCase.get(id)
        val interest = useCase.toggle(id)
        if (interest.status != before.status) {
            trackUseCase.track(object : AnalyticsEvent {
                override val name = "interest_change.v1"
                override val params = mapOf("objectId" to id.id, "objectType" to id.type.name, "status" to interest.status.name)
            })
            if (state.isSyncEnabled()) {
                FavoriteSync.getInstance().sync(null)
            }
        }
        return interest
    }
}
