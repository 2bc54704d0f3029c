package app.schedule.di

import app.providers.Provider
import app.schedule.handler.ScheduleActionHandler
import app.schedule.style.DayViewStyle
import app.schedule.viewmodel.PageViewModelMapper
import app.viewmodel.ViewModelFactory
import deeplink.PageParser
import emptystate.EmptyState
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory
import schedule.sessionlist.ViewHolderFactories

/**
 * The schedule screen of the product ("/schedulev2"): its style, view model, page mapper, row
 * factories and the parser of its links. ScheduleScreenComponent is the product's.
 */
interface ScheduleSettings : Provider {

    /** Runs when the product registers the screen (its redirects). */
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

    fun pageViewModelMapper(): PageViewModelMapper

    fun pageParser(): PageParser

    fun sessionViewHolderFactory(): ViewHolderFactories

    /**
     * What the schedule shows when it has nothing to list.
     */
    fun getEmptyState(): EmptyState = EmptyState.forSchedule()
}
