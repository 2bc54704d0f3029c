/*
 * Reports a link action on a data object as an analytics event, pairing the object's serials,
 * type, subtype and title with the link's type and URL.
 */
package app.action

import analytics.AnalyticsEvent
import app.linkaction.LinkActionModel
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.typeName

class LinkAction(private val dataObject: DataObject, private val actionModel: LinkActionModel) : AnalyticsEvent {
    override val name = "link_action.v1"
    /**
     * Values are read once, when the event is constructed, and may be null.
     */
    override val params = mapOf<String, Any?>(
        "originalSerial" to dataObject.originalSerial,
        "objectId" to dataObject.serialNumber,
        "linkType" to actionModel.type.name,
        "objectType" to dataObject.typeName(),
        "objectSubType" to dataObject.detailsDisplayType,
        "title" to dataObject.name(),
        "url" to actionModel.url
    )
}
