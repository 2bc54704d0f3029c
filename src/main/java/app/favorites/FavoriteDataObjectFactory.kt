/*
 * Chooses which favorite controller backs a DataObject. An unsupported display type gives
 * EmptyFavoriteItem, and a negative uri or an inactive item gives ShareActionItem. Otherwise a
 * positive extraCount selects FavoriteDataObject, and zero selects FavoriteStates or the base
 * default.
 */
package app.favorites

import app.events2.EmptyFavoriteItem
import app.events2.FavoriteStates
import app.events2.ShareActionItem
import tabs.ImageCache
import com.selbero.azimov.model.DataObject
import app.interfaces.FavoriteController
import factory.BaseItemFactory

class FavoriteDataObjectFactory: BaseItemFactory() {
    override fun create(dataObject: DataObject): FavoriteController {
        val uri = dataObject.uri
        return if (ImageCache.getInstance().isSupported(dataObject.detailsDisplayType)) {
            if ((uri >= 0) && dataObject.isActive) { // only for active items
                if (dataObject.extraCount > 0) {
                    FavoriteDataObject(dataObject)
                }else {
                    val count: Int = FavoriteStates.getStateCount()
                    // FavoriteStates is used only when more than two states exist, so a count of
                    // exactly 2 falls through to createDefault.
                    if (count > 2) {
                        FavoriteStates(dataObject)
                    }else{
                        createDefault(dataObject)
                    }
                }
            } else {
                ShareActionItem(dataObject)
            }
        } else {
            EmptyFavoriteItem()
        }
    }
}
