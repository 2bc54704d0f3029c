package detail

import android.database.Cursor
import com.selbero.azimov.model.DataObject
import app.items.DetailsItem
import app.items.FragmentRefProvider

/**
 * Holds bindings between a type name and a factory which creates a DetailsItem for that type
 */
interface DetailBinder {
    /**
     * Fetch binding for the name
     */
    fun bind(type: String): Function3<Cursor, FragmentRefProvider, DataObject, DetailsItem>

    /**
     * Provide a binding for the type
     */
    fun register(
        type: String,
        builder: (cursor: Cursor, view: FragmentRefProvider, parent: DataObject) -> DetailsItem
    )

    /**
     * Retrieve the names of all the detail types
     */
    fun getNames(): List<String>
}
