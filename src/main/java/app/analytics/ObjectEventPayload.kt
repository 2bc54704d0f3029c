/*
 * Describes an analytics event for expanding or collapsing an object's description, with the
 * object's identifying fields as parameters.
 */
package app.analytics

import analytics.AnalyticsEvent
import com.selbero.azimov.model.DataObject

class ObjectEventPayload(private val expanded: Boolean, private val dataObject: DataObject) : AnalyticsEvent {
    override val name: String
        get() = if (this.expanded) "description_expand.v1" else "description_collapse.v1"

    /**
     * A getter, so a new map is built on each read and reflects the object's current values.
     */
    override val params: Map<String, Any?> get() {
        return mapOf(
            "originalSerial" to this.dataObject.originalSerial,
            "objectType" to this.dataObject.type,
            "objectSubType" to this.dataObject.detailsDisplayType,
            "objectId" to this.dataObject.serialNumber,
            "objectName" to this.dataObject.name()
        )
    }
}
