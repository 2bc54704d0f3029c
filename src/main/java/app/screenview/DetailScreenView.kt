/*
 * Reports a detail screen whose name and parameters come from the model that the Nav resolves,
 * with the Nav URL as path and the Nav title.
 */
package app.screenview

import app.events2.Nav
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.typeName
import q4.ScreenView

/**
 * Detail screen.
 */
class DetailScreenView(val nav: Nav) : ScreenView {


    /**
     * Resolved once, on first use, and kept for later reads; null when the Nav resolves no model.
     */
    private val detailModel: DataObject? by lazy {
        nav.resolveModel()
    }

    private fun buildDetailTitle(): String {
        // With no model the name is an empty string.
        val model = detailModel ?: return ""

        val eventNameBuilder = StringBuilder()
        with(model) {
            // A display type of "et_guest_speaker" gives "guest speaker details"; any other
            // display type uses typeName plus " details".
            if (detailsDisplayType.startsWith("et_")) {
                val eventType = detailsDisplayType.substring(detailsDisplayType.indexOf("_") + 1)
                eventNameBuilder.append(eventType.replace("_", " "))
            } else {
                eventNameBuilder.append(typeName())
            }
            eventNameBuilder.append(" details")
        }

        return eventNameBuilder.toString()
    }

    override val name: String
        get() = buildDetailTitle()
    override val parameters: Map<String, Any?>
        get() {
            // Each value is null when no model was resolved.
            return mutableMapOf(
                    "objectId" to detailModel?.serialNumber,
                    "externalId" to detailModel?.originalSerial,
                    "objectSubType" to detailModel?.detailsDisplayType,
                    "objectName" to detailModel?.name()
            )
        }


    override val path: String
        get() = nav.buildUrl(false)
    override val title: String?
        get() = nav.title
}
