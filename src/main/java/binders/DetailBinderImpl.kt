/*
 * Keeps detail-item builders by type name in a concurrent map, so register and bind can run on
 * different threads; bind looks one up, register stores one.
 */
package binders

import android.database.Cursor
import app.items.DetailsItem
import app.items.FragmentRefProvider
import com.selbero.azimov.model.DataObject
import detail.DetailBinder
import java.util.concurrent.ConcurrentHashMap

/**
 * The detail bindings, by type name; a later registration of a name replaces the earlier one.
 */
open class DetailBinderImpl : DetailBinder {
    private val bindings =
        ConcurrentHashMap<String, (cursor: Cursor, view: FragmentRefProvider, parent: DataObject) -> DetailsItem>()

    /**
     * A type with no registration throws IllegalArgumentException instead of returning null.
     */
    override fun bind(type: String): Function3<Cursor, FragmentRefProvider, DataObject, DetailsItem> =
        bindings[type] ?: throw IllegalArgumentException("No detail binding for: $type")

    override fun register(
        type: String,
        builder: (cursor: Cursor, view: FragmentRefProvider, parent: DataObject) -> DetailsItem
    ) {
        bindings[type] = builder
    }

    /**
     * A copy of the keys taken at call time, in no fixed order.
     */
    override fun getNames(): List<String> = bindings.keys.toList()
}
