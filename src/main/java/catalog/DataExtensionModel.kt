/*
 * Immutable key-value pair with an id, tagged by an EventType.
 */
package catalog

import com.pritelor.core.model.EventType

data class DataExtensionModel(
    val id: String,
    val key: String,
    val value: String,
    val type: EventType
)
