package app.schedule.viewmodel

import app.actions.ActionComponent
import app.schedule.di.ScheduleAppComponent

/**
 * Makes the sessions screen's view model: the schedule's, opened at the links of "/sessions".
 */
open class SessionsViewModelFactory(
    actionComponent: ActionComponent,
    appComponent: ScheduleAppComponent,
    mapper: PageViewModelMapper
) : ScheduleViewModelFactory(actionComponent, appComponent, mapper)
