/*
 * Declares a component with an optional category cache and a meeting item source.
 */
package app.product2

import app.components.Component
import app.sessions.EventItemsSource
import catalog.CategoryProvider

interface ProductComponent : Component {

    val cachedData: CategoryProvider?

    val meetingDataSource: EventItemsSource
}
