package com.pritelor.library.feature.schedule.filters

import app.accessibility.AccessibilityStrings
import app.filters.session.SessionFilter
import app.schedule.di.SessionFiltersProvider
import app.sessions2.FeaturedSessionsSource
import app.sessions2.FilterSessionsSource
import catalog.Category
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import schedule.config.ScheduleConfig
import sessions.ScheduleSession

/**
 * The schedule's session filter: the filter applied now (all sessions at first), the tracks it
 * offers, and how many sessions a filter keeps. The filter screen applies or resets it.
 */
open class SessionFiltersUseCase(
    private val key: String,
    private val provider: SessionFiltersProvider,
    private val featuredSessions: FeaturedSessionsSource,
    private val filterSessions: FilterSessionsSource,
    private val strings: AccessibilityStrings,
    private val config: ScheduleConfig
) {
    private val applied = BehaviorSubject.createDefault(SessionFilter())

    fun key(): String = key

    open fun observeFilter(): Observable<SessionFilter> = applied

    open fun observeApplied(): Observable<Boolean> = applied.map { it.isApplied }

    open fun currentFilter(): SessionFilter = applied.value ?: SessionFilter()

    open fun apply(filter: SessionFilter) {
        applied.onNext(filter)
    }

    open fun reset() {
        applied.onNext(SessionFilter())
    }

    open fun observeTracks(): Observable<List<Category>> = filterSessions.observeTracks()

    /**
     * The title of the filter's time criterion.
     */
    open fun temporalTitle(): String = strings.filtersTemporalTitle

    /**
     * The title of the filter's tracks.
     */
    open fun categoryTitle(): String = strings.filtersSessionCategoryTitle

    /**
     * How many sessions the filter keeps, again each time the sessions change.
     */
    open fun observeResultCount(filter: SessionFilter): Observable<Int> =
        provider.observeSessions().map { sessions -> sessions.count { it is ScheduleSession && filter.matches(it) } }
}
