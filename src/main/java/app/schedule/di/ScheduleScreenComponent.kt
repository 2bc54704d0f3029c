/*
 * Wires the schedule screen: it supplies the fragment, view-model factory, action handler, page
 * parser and row view holders. The schedule, action and metrics components are pulled from the
 * product only on first use. The style, page mapper and view-holder set are built once and reused,
 * while the view-model factory and action handler are made anew on each call. initialize registers
 * an alias so the older path opens this screen.
 */
package app.schedule.di

import app.actions.ActionComponent
import metrics.MetricsComponent
import app.events2.Nav
import app.schedule.handler.DefaultScheduleActionHandler
import app.schedule.handler.ScheduleActionHandler
import app.schedule.style.DayViewStyle
import app.schedule.style.DefaultDayViewStyle
import app.schedule.viewholder.AnalyticsViewHolderDelegate
import app.schedule.viewholder.ItemViewHolderDelegate
import schedule.sessionlist.SectionViewHolderFactory
import schedule.sessionlist.SessionViewHolderFactory
import schedule.sessionlist.ViewHolderFactories
import app.schedule.viewmodel.PageViewModelMapper
import app.schedule.viewmodel.ScheduleViewModelFactory
import menudrawer.TabViewHolder
import app.viewmodel.ViewModelFactory
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import deeplink.DefaultPageParser
import deeplink.PageParser

open class ScheduleScreenComponent(
	protected open val product: Product
) : ScheduleSettings {

	/**
	 * Resolved from the product on first use rather than at construction. After that, each of the
	 * three lookups is cached by lazy.
	 */
	open val appComponent: ScheduleAppComponent by lazy {
		product.getComponent(ScheduleAppComponent::class.java)
	}

	protected open val actionComponent: ActionComponent by lazy {
		product.getComponent(ActionComponent::class.java)
	}

	protected open val analyticsComponent: MetricsComponent by lazy {
		product.getComponent(MetricsComponent::class.java)
	}

	/**
	 * The style, page mapper and view-holder set are each built once and then returned by every
	 * call.
	 */
	private val style = lazy {
		DefaultDayViewStyle()
	}

	private val pageMapper = lazy {
		PageViewModelMapper(appComponent.accessibilityStrings(), appComponent.config())
	}

	private val sessionViewHolders = lazy {
		// All four delegates share the single style from dayViewStyle(). The session and analytics
		// rows also take the module's strings. The session row also takes its layout config.
		ViewHolderFactories().apply {
			addDelegate(
				SessionViewHolderFactory(
					appComponent.accessibilityStrings(),
					dayViewStyle(),
					appComponent.layoutConfigSource()
				)
			)
			addDelegate(SectionViewHolderFactory(dayViewStyle()))
			addDelegate(ItemViewHolderDelegate())
			addDelegate(
				AnalyticsViewHolderDelegate(
					appComponent.accessibilityStrings(),
					dayViewStyle(),
					analyticsComponent.analyticsTrackUseCase
				)
			)
		}
	}

	private val parser: PageParser = DefaultPageParser()

	/**
	 * Sends the old schedule path to this screen
	 */
	override fun initialize() {
		Nav.addAlias("/schedule", "/schedulev2")
	}

	override fun dayViewStyle(): DayViewStyle {
		return style.value
	}

	override fun createFragment(): ScheduleFragment {
		return ScheduleFragment()
	}

	override fun viewHolderFactory(): TabViewHolder.Factory {
		return TabViewHolder.FACTORY
	}

	/**
	 * Returns a new factory on each call, all of them sharing the cached page mapper.
	 */
	override fun viewModelFactory(): ViewModelFactory {
		return ScheduleViewModelFactory(actionComponent, appComponent, pageViewModelMapper())
	}

	/**
	 * Returns a new handler on each call, built from the shared style, the module's strings and
	 * config, and the metrics tracker.
	 */
	override fun actionHandler(): ScheduleActionHandler {
		return DefaultScheduleActionHandler(
			dayViewStyle(),
			appComponent.accessibilityStrings(),
			appComponent.config(),
			analyticsComponent.analyticsTrackUseCase
		)
	}

	override fun pageViewModelMapper(): PageViewModelMapper {
		return pageMapper.value
	}

	override fun pageParser(): PageParser {
		return parser
	}

	override fun sessionViewHolderFactory(): ViewHolderFactories {
		return sessionViewHolders.value
	}

	/**
	 * The deeplink path for the schedule
	 */
	override val path: String
		get() = "/schedulev2"

	companion object
}
