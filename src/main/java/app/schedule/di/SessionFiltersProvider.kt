package app.schedule.di

import app.filters.descriptor.FilterDescriptor
import app.filters.session.SessionFilter
import app.sessions.ItemsTransformer
import app.sessions.SessionItemsSource
import app.sessions.model.SessionItem
import io.reactivex.Observable

/**
 * What the schedule's filter works on: all the sessions (with their extra data) and the filter's
 * descriptor, read when asked.
 */
class SessionFiltersProvider(
    private val source: SessionItemsSource,
    private val transformer: ItemsTransformer,
    private val descriptorProvider: () -> FilterDescriptor<SessionFilter>
) {
    fun observeSessions(): Observable<List<SessionItem>> = source.getItems().compose(transformer)

    fun descriptor(): FilterDescriptor<SessionFilter> = descriptorProvider()
}
