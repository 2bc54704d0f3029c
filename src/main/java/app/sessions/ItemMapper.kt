/*
 * Contract for turning DataExtensionModel lists into EventItem lists; an implementation may return
 * null.
 */
package app.sessions

import agenda.EventItem
import catalog.DataExtensionModel

interface ItemMapper {
    fun mapItems(items: List<DataExtensionModel>): List<EventItem>?
}
