/*
 * Intercepts the favorite toggle and asks for confirmation before an item with uri 2 that is
 * already a favorite is removed, if the matching registration popup flags are on. It reads the
 * state from the inherited item, shows an AlertDialog built from ProxyConfig strings, and calls
 * the controller only from the positive button. Every other case goes to GuardedFavoriteHandler's
 * own prompt.
 */
package app.favorites

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.config.AppConfig
import com.selbero.azimov.view.FavoriteView
import app.interfaces.FavoriteController
import favorite.ui.GuardedFavoriteHandler
import proxy.config.ProxyConfig

open class FavoriteClickHandler(favorite: FavoriteController, activity: FragmentActivity, view: FavoriteView) :
    GuardedFavoriteHandler(favorite, activity, view) {
    override fun promptFavorite() {
        // Only when the popup is enabled; which flag decides depends on whether the item is
        // already a favorite.
        val isFavorite = item.isFavorite()
        val popupEnabled = AppConfig.isEventRegistrationPopupEnabled() && if (isFavorite)
            AppConfig.isEventRegistrationPopupNegativeEnabled()
        else
            AppConfig.isEventRegistrationPopupPositiveEnabled()

        // waitlisted items ask before the change is made
        if (item.uri == 2 && isFavorite && popupEnabled) {
            val config = ProxyConfig()
            // With the title flag off the dialog gets a null title and shows none.
            val title = if (AppConfig.isEventRegistrationPopupTitleEnabled()) item.name() else null

            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(config.registrationPendingRemovalMessage)
                .setNegativeButton(config.registrationPendingNegativeTitle) { _, _ ->  }
                .setPositiveButton(config.registrationPendingAffirmativeTitle,) { _, _ ->
                    controller.changeFavorite(
                        favoriteListener,
                        activity,
                        if (isFavorite) 0 else 1
                    )
                }
            builder.create().show()
        } else
            super.promptFavorite()
    }
}
