/*
 * Reports whether favorite sync is allowed, asking a replaceable FavoriteSync provider on every
 * call.
 */
package favorites

import com.selbero.azimov.services.FavoriteSync

open class FavoriteSyncHolder(
    private val favoriteSyncApiProvider: () -> FavoriteSync = { FavoriteSync.getInstance() }
) {
    open fun isSyncEnabled(): Boolean = favoriteSyncApiProvider().isSyncAllowed
}
