/*
 * Builds a ScheduleViewModel from the three dependencies it holds, whatever class is asked for.
 */
package app.schedule.viewmodel

import androidx.lifecycle.ViewModel
import app.actions.ActionComponent
import app.schedule.di.ScheduleAppComponent
import app.viewmodel.ViewModelFactory

/**
 * Makes the schedule screen's view model.
 */
open class ScheduleViewModelFactory(
    protected val actionComponent: ActionComponent,
    protected val appComponent: ScheduleAppComponent,
    protected val mapper: PageViewModelMapper
) : ViewModelFactory() {
    /**
     * Unchecked cast: a caller asking for a class that ScheduleViewModel does not extend fails
     * with ClassCastException where it uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ScheduleViewModel(actionComponent, appComponent, mapper) as T
}
