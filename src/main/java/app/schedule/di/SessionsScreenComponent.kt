/*
 * Configures the sessions screen. Its fragment, view-model factory and navigation parser are its
 * own. The style, action handler, page mapper and view-holder set are forwarded to the
 * ScheduleSettings provider taken from the product. In ScheduleComponent's secondary bundles that
 * provider is a ScheduleScreenComponent, so both screens then draw on the same shared pieces.
 */
package app.schedule.di

import app.actions.ActionComponent
import app.schedule.handler.ScheduleActionHandler
import app.schedule.style.DayViewStyle
import schedule.sessionlist.ViewHolderFactories
import app.schedule.viewmodel.PageViewModelMapper
import app.schedule.viewmodel.SessionsViewModelFactory
import menudrawer.TabViewHolder
import app.viewmodel.ViewModelFactory
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.view.SessionsFragment
import deeplink.DefaultSessionsNavParser
import deeplink.SessionsNavParser

open class SessionsScreenComponent(
	protected open val product: Product
) : SessionsSettings {

	protected open val appComponent: ScheduleAppComponent by lazy {
		product.getComponent(ScheduleAppComponent::class.java)
	}

	protected open val actionComponent: ActionComponent by lazy {
		product.getComponent(ActionComponent::class.java)
	}

	/**
	 * Resolved on first use. Every method below that forwards to it reads through this one cached
	 * instance.
	 */
	private val scheduleScreenComponent: ScheduleSettings by lazy {
		product.getProvider(ScheduleSettings::class.java)
	}

	private val parser: SessionsNavParser = DefaultSessionsNavParser()

	override fun dayViewStyle(): DayViewStyle {
		return scheduleScreenComponent.dayViewStyle()
	}

	override fun createFragment(): SessionsFragment {
		return SessionsFragment()
	}

	override fun viewHolderFactory(): TabViewHolder.Factory {
		return TabViewHolder.FACTORY
	}

	/**
	 * Returns a new factory on each call, using the schedule screen's page mapper.
	 */
	override fun viewModelFactory(): ViewModelFactory {
		return SessionsViewModelFactory(actionComponent, appComponent, pageViewModelMapper())
	}

	override fun actionHandler(): ScheduleActionHandler {
		return scheduleScreenComponent.actionHandler()
	}

	open fun pageViewModelMapper(): PageViewModelMapper {
		return scheduleScreenComponent.pageViewModelMapper()
	}

	override fun pageParser(): SessionsNavParser {
		return parser
	}

	override fun sessionViewHolderFactory(): ViewHolderFactories {
		return scheduleScreenComponent.sessionViewHolderFactory()
	}

	override fun initialize() {
	}

	override val path: String
		get() = "/sessions"

	companion object
}
