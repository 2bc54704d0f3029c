package app.state

import app.viewmodel.ViewState
import auth.RequestStatus
import schedulemodel.ScheduleData
import scheduleupdate.ScheduleUpdate

/**
 * A state of the schedule screen: its data (null until loaded), the move it makes, whether the
 * data is a reload, the action to run and the login request.
 */
data class ScheduleViewState(
    private val data: ScheduleData? = null,
    private val update: ScheduleUpdate? = null,
    private val refreshing: Boolean = false,
    private val kind: ScheduleStateKind = ScheduleStateKind.Idle,
    private val requestStatus: RequestStatus = RequestStatus.NONE
) : ViewState {
    fun getData(): ScheduleData? = data
    fun getUpdate(): ScheduleUpdate? = update
    fun isRefreshing(): Boolean = refreshing
    fun getKind(): ScheduleStateKind = kind
    fun getRequestStatus(): RequestStatus = requestStatus
}
