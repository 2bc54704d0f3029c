package app.schedule.di

import app.providers.Provider
import app.schedule.handler.ScheduleActionHandler
import app.schedule.style.DayViewStyle
import app.viewmodel.ViewModelFactory
import deeplink.SessionsNavParser
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory
import schedule.sessionlist.ViewHolderFactories

/**
 * The sessions list screen of the product ("/sessions"): the schedule's style and rows with its own
 * view model and link parser. SessionsScreenComponent is the product's.
 */
interface SessionsSettings : Provider {

    /** Runs when the product registers the screen. */
    fun initialize()

    override fun reset() {
        initialize()
    }

    fun dayViewStyle(): DayViewStyle

    fun viewHolderFactory(): TabViewHolder.Factory

    override val screenInfo: ViewHolderFactory
        get() = viewHolderFactory()

    fun viewModelFactory(): ViewModelFactory

    fun actionHandler(): ScheduleActionHandler

    fun pageParser(): SessionsNavParser

    fun sessionViewHolderFactory(): ViewHolderFactories
}
