package app.product2

import app.components.Component as AppComponent
import app.sessions.EventItemsSource
import catalog.CategoryProvider

interface ProductComponent : AppComponent {

    /**
     * This is nullable, and ProductComponentImpl always supplies null.
     */
    val cachedData: CategoryProvider?

    val meetingDataSource: EventItemsSource
}
