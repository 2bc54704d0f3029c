/*
 * A FavoriteItem variant that sends clicks to FavoriteClickHandler and treats the integer statuses
 * 2 and 3 as FAVORITED. All other values use the inherited mapping.
 */
package app.favorites

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.events2.FavoriteItem
import app.social.types.FavoriteState
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.view.FavoriteView

class FavoriteDataObject(dataObject: DataObject) : FavoriteItem(dataObject) {
    override fun createClickListener(activity: FragmentActivity, view: FavoriteView): View.OnClickListener {
        // Each call builds a new handler bound to this item, the given activity and the given
        // view.
        return FavoriteClickHandler(this, activity, view)
    }

    /**
     * For example, status 3 gives FAVORITED here, whatever the base class would return for it.
     */
    override fun getFavoriteStatusFromInt(intStatus: Int): FavoriteState {
        // waitlisted (2) and alternate (3) count as favorited
        return when(intStatus) {
            2 -> FavoriteState.FAVORITED
            3 -> FavoriteState.FAVORITED
            else -> super.getFavoriteStatusFromInt(intStatus)
        }
    }
}
