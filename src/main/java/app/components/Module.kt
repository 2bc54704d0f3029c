package app.components

import android.database.Cursor
import com.selbero.azimov.model.DataObject
import app.items.DetailsItem
import app.items.FragmentRefProvider

/**
 * Defines feature-scoped extensions for the application.
 */
interface Module {

    /**
     * Gets the module name.
     */
    val name: String

    /**
     * Gets the list of module capabilities.
     */
    val components: Array<ComponentBundle<*>>?
        get() = null

    /**
     * Gets a list of secondary module capabilities.
     */
    val secondaryComponents: Array<ComponentBundle<*>>?
        get() = null

    /**
     * Gets a map of cursor handlers.
     */
    val cursorHandlers: Map<String, (Cursor, FragmentRefProvider, DataObject) -> DetailsItem>?
        get() = null

    /**
     * Gets the version string for the module.
     */
    val version: String

}
