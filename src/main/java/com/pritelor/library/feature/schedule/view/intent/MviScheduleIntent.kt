package com.pritelor.library.feature.schedule.view.intent

import actions.ActionModel
import app.viewmodel.ViewIntent
import auth.RequestStatus
import deeplink.ScheduleSource
import scheduleupdate.ScheduleItemRef

/**
 * What the schedule screen asks of its view model.
 */
sealed class MviScheduleIntent : ViewIntent {
    /** Loads the schedule (the first intent). */
    object LoadIntent : MviScheduleIntent()

    /** A link opened the schedule at a page and day. */
    data class SourceIntent(val source: ScheduleSource) : MviScheduleIntent()

    /** The login request moved on. */
    data class StateChangeIntent(val status: RequestStatus) : MviScheduleIntent()

    /** The user picked a day, swiped to a page or scrolled a page to another day. */
    data class DayChangedIntent(val item: ScheduleItemRef) : MviScheduleIntent()

    /** A row's action was tapped. */
    data class ActionIntent(val actionModel: ActionModel) : MviScheduleIntent()

    /** The action ran; result is its model afterwards. */
    data class ActionResultIntent(val actionModel: ActionModel, val result: ActionModel) : MviScheduleIntent()
}
