/*
 * Declares what one product's schedule needs: its settings and strings, where its sessions and
 * their extra data come from, the transformers that build its pages, and its filter state and
 * loading. reset delegates to initialize, so every reset of the component reruns the
 * implementation's setup.
 */
package app.schedule.di

import app.accessibility.AccessibilityStrings
import app.actions.model.ActionCategory
import app.components.Component
import app.data.repository.ItemSource
import app.filters.descriptor.FilterDescriptor
import app.filters.session.SessionFilter
import app.meeting.data.MeetingDataSource
import app.schedule.actions.LayoutConfigSource
import app.sessions.EventItemsSource
import app.sessions.EventSessionsSource
import app.sessions.ItemsListTransformer
import app.sessions.ItemsTransformer
import app.sessions.SessionItemsSource
import app.sessions2.FilterCache
import app.sessions2.FilteredSessionsLoader
import app.sessions2.SessionListSource
import app.sessions2.SessionStateStore
import schedule.config.ScheduleConfig

/**
 * The schedule's data of one product: its settings, the sources of its sessions and of their
 * extra data, the transformers that make its pages, and its filters. ScheduleComponent is the
 * product's.
 */
interface ScheduleAppComponent : Component {

    fun initialize()

    override fun reset() {
        initialize()
    }

    fun config(): ScheduleConfig

    fun accessibilityStrings(): AccessibilityStrings

    fun layoutConfigSource(): LayoutConfigSource

    fun meetingRepository(): MeetingDataSource

    /**
     * Takes null as well as a source, as setEventSessionsSource does.
     */
    fun setItemSource(source: ItemSource?)

    fun sessionItemsSource(): SessionItemsSource

    /**
     * Session list and event item sources are given as factory functions rather than built
     * objects, so the implementation decides when to call them.
     */
    fun addSessionListSource(provider: () -> SessionListSource)

    fun addEventItemsSource(provider: () -> EventItemsSource)

    fun setEventSessionsSource(source: EventSessionsSource?)

    fun itemsTransformer(): ItemsTransformer

    fun listTransformer(): ItemsListTransformer

    fun sessionStateStore(): SessionStateStore

    fun filterCache(): FilterCache

    fun filterDescriptor(): FilterDescriptor<SessionFilter>

    fun filterCategoriesProvider(): () -> Set<ActionCategory>

    fun filteredSessionsLoader(): FilteredSessionsLoader

    fun registerFilters()
}
