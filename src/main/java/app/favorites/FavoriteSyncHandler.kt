/*
 * Runs the registration sync first and then the inherited favorites sync with the original
 * callback, whatever the first result was.
 */
package app.favorites

import com.selbero.azimov.services.FavoriteSync
import common.ResultCallback

open class FavoriteSyncHandler : FavoriteSync() {
    override fun sync(callback: ResultCallback?) {
        FavoriteRegistrationSync()
            .syncRegistration({ success ->  // then run the regular favorites sync
                super@FavoriteSyncHandler.sync(callback)
            })
    }
}
