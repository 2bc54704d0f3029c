/*
 * Assembles the schedule module for a product: it declares the bundles the product hosts and
 * builds the schedule's repositories, session sources, transformers and filters. Most factory
 * methods build a fresh object per call from meetingRepository() and config(). The data store,
 * filter cache, layout config and lookup are made once and reused. Session-list and event-item
 * sources are kept as lists of factories, so sources added later, and values passed to
 * setItemSource or setEventSessionsSource, shape only the objects built on later calls.
 * registerFilters, run by the first bundle's initializer, binds the combined session filter into
 * the filter registry.
 */
package app.schedule.di

import app.accessibility.AccessibilityStrings
import app.actions.ActionComponent
import app.actions.model.ActionCategory
import app.db.query.LocalDatabaseSource
import app.db.query.DatabaseObservable
import app.extensions.requireComponent
import app.filters.FilterRegistryComponent
import app.filters.descriptor.FilterDescriptor
import app.filters.session.SessionFilter
import app.lazy.weakLazy
import app.meeting.data.MeetingDataSource
import app.meeting.data.MeetingRepository
import app.recommendations.RecommendedSessionsSource
import app.schedule.actions.ActionLayoutConfigProvider
import app.schedule.actions.LayoutConfigSource
import schedule.config.DefaultScheduleConfig
import schedule.config.ScheduleConfig
import schedule.config.DefaultPageProvider
import app.filter.FilterScreenComponent
import app.sponsorship.SponsorshipComponent
import app.today.TodayFeature
import app.today.TodayFeatureRegistrar
import com.selbero.azimov.Controller
import app.filter.ScreenComponent
import app.schedule.store.DefaultSessionDataStore
import app.schedule.store.SessionDataStore
import app.sessions.EventItemsSource
import app.sessions.EventSessionsSource
import app.sessions.ItemsListTransformer
import app.sessions.ItemsTransformer
import app.sessions.SessionItemsSource
import app.sessions.SingleItemTransformer
import app.sessions2.ExtraDataSessionTransformer
import app.sessions2.DaySessionsFilter
import app.sessions2.DaySessionsSource
import app.sessions2.DefaultFilterCache
import app.sessions2.DefaultSessionLookup
import app.sessions2.DefaultSessionStateStore
import app.sessions2.FeaturedSessionsSource
import app.sessions2.FilterCache
import app.sessions2.FilterSessionsSource
import app.sessions2.FilterSetStoreTemplate
import app.sessions2.FilterSetsProvider
import app.sessions2.FilteredSessionsLoader
import app.schedule.di.SessionFiltersProvider
import app.sessions2.SessionFormatter
import app.sessions2.SessionGroupTransformer
import app.sessions2.SessionListProvider
import app.sessions2.SessionListSource
import app.sessions2.SessionListTransformer
import app.sessions2.SessionLookup
import app.sessions2.SessionStateStore
import app.sessions2.SessionsGroup
import app.sessions2.SessionsSection
import app.sessions2.SessionsSource
import app.sessions2.StoredItemsSource
import app.sessions2.TagSessionsSource
import app.data.repository.ItemSource
import app.sponsorship.SponsorshipHost
import android.content.Context
import app.actions.DefaultActionComponent
import app.components.ComponentBundle
import app.components.ComponentInitializer
import app.components.Module
import app.providers.Provider
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.filters.SessionFiltersHandler
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONException

open class ScheduleComponent(
	protected val product: Product
) : ScheduleAppComponent, Module {

	/**
	 * The schedule module of the product: extraCategories adds the action categories of the
	 * product's features to the agenda and filters.
	 */
	constructor(context: Context, product: Product, extraCategories: () -> Set<ActionCategory>) : this(product) {
		// This assignment runs after every property initializer, so the default empty set is
		// replaced only now. filterCategories reads this field on each call, so it sees the value
		// set here.
		this.extraCategories = extraCategories
	}

	override val name: String
		get() = "Schedule"

	override val version: String
		get() = "1.0"

	/**
	 * The schedule's data with the filter registry and the row actions; its filters register once
	 * the product starts.
	 */
	override val components: Array<ComponentBundle<*>>
		get() = arrayOf(
			ComponentBundle(ScheduleAppComponent::class, this, object : ComponentInitializer<ScheduleAppComponent>() {
				// The component handed in is this module itself, because it is bundled as the
				// ScheduleAppComponent instance.
				override fun initialize(component: ScheduleAppComponent) = component.registerFilters()
			}),
			ComponentBundle(FilterRegistryComponent::class, FilterRegistryComponent()),
			ComponentBundle(ActionComponent::class, DefaultActionComponent()),
			ComponentBundle(SponsorshipHost::class, SponsorshipComponent(product))
		)

	/**
	 * The schedule ("/schedulev2") and sessions ("/sessions") screens.
	 */
	override val secondaryComponents: Array<ComponentBundle<*>>
		get() = arrayOf(
			ComponentBundle(ScheduleSettings::class, ScheduleScreenComponent(product)),
			ComponentBundle(SessionsSettings::class, SessionsScreenComponent(product)),
			ComponentBundle(ScreenComponent::class, FilterScreenComponent(product)),
			ComponentBundle(TodayFeature::class, TodayFeature(Controller.getAppContext(), product), TodayFeatureRegistrar(product))
		)

	/**
	 * Both fields stay null until their setter runs. The item source is read whenever
	 * meetingRepository() is built. The event sessions source is read when the recommended-items
	 * factory is invoked.
	 */
	private var currentEventSessionsSource: EventSessionsSource? = null
	private var currentItemSource: ItemSource? = null

	private var extraCategories: () -> Set<ActionCategory> = { emptySet() }

	/**
	 * Built on first access. The provider gets filterDescriptor() as a lambda, so the action types
	 * and date filters are read when the provider asks for them, not when this use case is made.
	 */
	protected open val allSessionsFilter: SessionFiltersUseCase by weakLazy {
		SessionFiltersUseCase(
			"SessionFilters",
			SessionFiltersProvider(sessionItemsSource(), itemsTransformer()) { filterDescriptor() },
			featuredSessionsSource(),
			filterSessionsSource(),
			accessibilityStrings(),
			config()
		)
	}

	/**
	 * Made during construction, so config() runs then. The lambda re-reads the registered action
	 * types each time the provider invokes it, so actions registered later still count.
	 */
	private val actionLayoutConfig: LayoutConfigSource = ActionLayoutConfigProvider(config()) {
		requireComponent(product, ActionComponent::class).actionRegistry().definitions()
			.map { it.type }
			.toSet()
	}

	/**
	 * There is one store and one cache per module, and every call to sessionDataStore() and
	 * filterCache() returns them.
	 */
	private val dataStore: SessionDataStore = DefaultSessionDataStore()

	private val cache: FilterCache = DefaultFilterCache()

	/**
	 * These are factories, not instances. sessionListSources() calls each one anew, in this order:
	 * day, tag, all sessions, then any added through addSessionListSource. Each factory gets its
	 * own repository from meetingRepository().
	 */
	private val sessionListSourceProviders: MutableList<() -> SessionListSource> = mutableListOf(
		{ DaySessionsSource(meetingRepository(), DaySessionsFilter(config())) },
		{ TagSessionsSource(meetingRepository(), DaySessionsFilter(config())) },
		{ SessionsSource(meetingRepository(), DaySessionsFilter(config())) }
	)

	/**
	 * These are invoked by eventItemsSources(). The recommended source gets whatever
	 * eventSessionsSource() returns at that moment, which is null before setEventSessionsSource.
	 */
	private val eventItemsSourceProviders: MutableList<() -> EventItemsSource> = mutableListOf(
		{ StoredItemsSource(sessionDataStore().source(), meetingRepository()) },
		{ RecommendedSessionsSource(eventSessionsSource(), sessionLookup()) }
	)

	/**
	 * Built once while the object is constructed, so its repository captures what itemSource()
	 * returns at that point (null from the base field). A later setItemSource does not reach this
	 * lookup.
	 */
	private var lookup: SessionLookup = DefaultSessionLookup(meetingRepository())

	// Categories declared by the registered actions plus the extra ones
	private val filterCategories: () -> Set<ActionCategory> = {
		requireComponent(product, ActionComponent::class).actionRegistry().definitions()
			.mapNotNull { it.category() }
			.toSet() + extraCategories()
	}

	/**
	 * The new factory is appended after the two defaults, so it only affects transformers built by
	 * later itemsTransformer() calls.
	 */
	override fun addEventItemsSource(provider: () -> EventItemsSource) {
		eventItemsSourceProviders.add(provider)
	}

	/**
	 * Returns two transformers. The first groups sessions through the combined filter under the
	 * schedule tab title. The second is the agenda group, whose filter-set template takes the
	 * categories computed now, so categories added afterwards appear only on the next call.
	 */
	open fun itemTransformers(): List<SingleItemTransformer> {
		return listOf(
			SessionsSection(
				accessibilityStrings().tabTitleSchedule,
				SessionGroupTransformer(allSessionsFilter),
				requireComponent(product, SponsorshipHost::class).createViewModelFactory(),
				SessionFormatter()
			),
			SessionsGroup(
				accessibilityStrings().tabTitleAgenda,
				FilterSetStoreTemplate(filterCategoriesProvider()()),
				SessionListProvider(config()),
				SessionFormatter(),
				filterCache(),
				config()
			)
		)
	}

	override fun filterCache(): FilterCache {
		return cache
	}

	/**
	 * Action types are collapsed into a set, so two definitions of one type count once. The
	 * next-days and date-range filters come from the same action component.
	 */
	override fun filterDescriptor(): FilterDescriptor<SessionFilter> {
		val actionComponent = requireComponent(product, ActionComponent::class)
		val types = requireComponent(product, ActionComponent::class).actionRegistry().definitions()
			.map { it.type }
			.toSet()
		return FilterDescriptor(
			types,
			actionComponent.nextDaysFilter(),
			actionComponent.startDateFilter(),
			actionComponent.endDateFilter()
		)
	}

	/**
	 * Returns a new store object on each call.
	 */
	override fun sessionStateStore(): SessionStateStore {
		return DefaultSessionStateStore()
	}

	/**
	 * Wraps the event-item sources that exist at call time, so a source added later needs a fresh
	 * transformer.
	 */
	override fun itemsTransformer(): ItemsTransformer {
		return ExtraDataSessionTransformer(eventItemsSources())
	}

	override fun layoutConfigSource(): LayoutConfigSource {
		return actionLayoutConfig
	}

	@Throws(JSONException::class)
	override fun listTransformer(): ItemsListTransformer {
		return SessionListTransformer(
			DefaultPageProvider(config()) { itemTransformers().toSet() }.pages
		)
	}

	/**
	 * Returns a new config on each call, so every source and transformer built here holds its own
	 * instance.
	 */
	override fun config(): ScheduleConfig {
		return DefaultScheduleConfig()
	}

	open fun eventSessionsSource(): EventSessionsSource? {
		return currentEventSessionsSource
	}

	override fun accessibilityStrings(): AccessibilityStrings {
		return AccessibilityStrings()
	}

	override fun filteredSessionsLoader(): FilteredSessionsLoader {
		return FilteredSessionsLoader(meetingRepository(), DaySessionsFilter(config()))
	}

	protected open fun featuredSessionsSource(): FeaturedSessionsSource {
		return FeaturedSessionsSource(meetingRepository())
	}

	override fun filterCategoriesProvider(): () -> Set<ActionCategory> {
		return filterCategories
	}

	protected open fun filterSessionsSource(): FilterSessionsSource {
		return FilterSessionsSource(meetingRepository())
	}

	override fun setEventSessionsSource(source: EventSessionsSource?) {
		currentEventSessionsSource = source
	}

	open fun sessionDataStore(): SessionDataStore {
		return dataStore
	}

	/**
	 * observeOn moves the database emissions onto the RxJava IO scheduler, so operators downstream
	 * in the repository do not run on the subscribing thread.
	 */
	protected open fun databaseObservable(): Observable<SQLiteDatabase> {
		return DatabaseObservable()
			.observeOn(Schedulers.io())
	}

	open fun sessionListSources(): List<SessionListSource> {
		return sessionListSourceProviders.map { it() }
	}

	/**
	 * The registry stores a getter bound to the property rather than the current instance, so each
	 * lookup reads allSessionsFilter again. The handler is registered under the same key.
	 */
	override fun registerFilters() {
		val registry = requireComponent(product, FilterRegistryComponent::class).filterRegistry()
		registry.register(allSessionsFilter.key(), (this::allSessionsFilter)::get)
		registry.registerHandler(allSessionsFilter.key(), SessionFiltersHandler())
	}

	override fun addSessionListSource(provider: () -> SessionListSource) {
		sessionListSourceProviders.add(provider)
	}

	/**
	 * Returns a new repository on each call, over a fresh database observable and the item source
	 * set at that moment.
	 */
	override fun meetingRepository(): MeetingDataSource {
		return MeetingRepository(LocalDatabaseSource(databaseObservable()), itemSource())
	}

	open fun eventItemsSources(): List<EventItemsSource> {
		return eventItemsSourceProviders.map { it() }
	}

	open fun sessionLookup(): SessionLookup {
		return lookup
	}

	open fun itemSource(): ItemSource? {
		return currentItemSource
	}

	override fun setItemSource(source: ItemSource?) {
		currentItemSource = source
	}

	/**
	 * Rebuilds every session list source from its factory and hands the list to
	 * FilterSetsProvider.
	 */
	override fun sessionItemsSource(): SessionItemsSource {
		return FilterSetsProvider(sessionListSources())
	}

	/**
	 * This is empty; the work done at product start is in registerFilters, run through the first
	 * bundle's initializer.
	 */
	override fun initialize() {
	}

	companion object
}
