/*
 * Builds a stream of time-of-day greetings, each pairing a localized text with the images for the
 * current period. getGreeting combines three sources: the period derived from the clock, the user
 * state held in greetingState, and per-period image lists from the image store. The first greeting
 * waits until each source has emitted once. While the combined flow is collected, the instance is
 * registered on the event bus. Its login, logout and profile-refresh handlers re-read the session
 * state into greetingState, and each such change produces a new greeting.
 */
package app.today.greeting

import usermodel.UserState
import app.image.TodayImageSource
import app.image.TodayImageSource.TodayImageState
import com.pritelor.core.user.UserSession
import com.pritelor.library.feature.today.data.ImageAsset
import com.selbero.azimov.services.AttendeeService
import bus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import com.squareup.otto.Subscribe

open class TodayGreetingUseCase(
    private val userManager: UserSession,
    private val semantics: TodaySemantics,
    private val imageStore: TodayImageSource,
    private val currentTimeFlow: TimeSource,
) {

    /**
     * Seeded from the session at construction and refreshed again in onStart, so a collector never
     * starts with state captured before it subscribed.
     */
    protected val greetingState = MutableStateFlow(userManager.state)
    private val imageAssetsState = MutableStateFlow<List<ImageAsset>?>(null)

    open fun getGreeting(): Flow<Greeting> =
        combine(
            getTimePeriod(),
            greetingState,
            getImageAssets()
        ) { period, user, imageAssets ->
            Greeting(
                text = formatGreeting(period, user),
                period = period,
                imageAssets = imageAssets[period],
            )
        }
            .onStart {
                // Runs before registration, so a state change before the bus delivers any event is
                // still picked up.
                greetingState.value = userManager.state
                // Bus registration is done on the main thread.
                withContext(Dispatchers.Main) { EventBus.register(this@TodayGreetingUseCase) }
            }
            .onCompletion { withContext(NonCancellable + Dispatchers.Main) { EventBus.unregister(this@TodayGreetingUseCase) } }

    /**
     * Falls back to the nameless text when the user, profile or name is null or empty. Otherwise
     * it substitutes the name into the "Name" variant, e.g. the morning format with a name "Ana"
     * has every "{:user.name:}" replaced by "Ana".
     */
    protected open fun formatGreeting(timePeriod: TimePeriod, user: UserState?): String {
        val name = user?.profile?.profileName
        return if (name.isNullOrEmpty()) {
            when (timePeriod) {
                TimePeriod.Morning -> semantics.getGreetingMorning()
                TimePeriod.Afternoon -> semantics.getGreetingAfternoon()
                TimePeriod.Evening -> semantics.getGreetingEvening()
            }
        } else {
            when (timePeriod) {
                TimePeriod.Morning -> semantics.getGreetingMorningName()
                TimePeriod.Afternoon -> semantics.getGreetingAfternoonName()
                TimePeriod.Evening -> semantics.getGreetingEveningName()
            }.let { format -> format.replace("{:user.name:}", name) }
        }
    }

    /**
     * An Error state maps to null and is filtered out, so an error leaves the last image map in
     * place. A period whose list is null or empty uses defaultImages. The empty map emitted first
     * lets combine produce a greeting before any images arrive, with imageAssets then null.
     */
    protected open fun getImageAssets(): Flow<Map<TimePeriod, List<ImageAsset>>> =
        imageStore.get().map { state ->
            val data = when (state) {
                is TodayImageState.Error -> null
                is TodayImageState.Cached -> state.data
                is TodayImageState.Network -> state.data
            }
            data?.run {
                val base = defaultImages
                mapOf(
                    TimePeriod.Morning to (morningImages.takeIf { p -> !p.isNullOrEmpty() } ?: base),
                    TimePeriod.Afternoon to (afternoonImages.takeIf { p -> !p.isNullOrEmpty() } ?: base),
                    TimePeriod.Evening to (eveningImages.takeIf { p -> !p.isNullOrEmpty() } ?: base),
                )
            }
        }.filterNotNull().distinctUntilChanged().onStart { emit(emptyMap()) }

    /**
     * withHour keeps the other fields of date, so each test reduces to the hour. For example,
     * 04:30 is before 05:30 and counts as Evening, 11:59 is Morning, 12:00 is Afternoon, and 18:00
     * is Evening. distinctUntilChanged emits only when the period changes, not on every clock
     * tick.
     */
    protected open fun getTimePeriod(): Flow<TimePeriod> =
        currentTimeFlow.currentTime().mapNotNull { date ->
            when {
                date >= date.withHour(5) && date < date.withHour(12) -> TimePeriod.Morning
                date >= date.withHour(12) && date < date.withHour(18) -> TimePeriod.Afternoon
                // Evening wraps around midnight, from 18:00 until 05:00.
                date >= date.withHour(18) || date < date.withHour(5) -> TimePeriod.Evening
                else -> null
            }
        }.distinctUntilChanged()

    /**
     * Bus handlers are reached only while registered, which is between onStart and onCompletion of
     * a collected getGreeting flow.
     */
    @Subscribe
    fun onAttendeeLogin(event: AttendeeService.LoginEvent) {
        greetingState.value = userManager.state
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeService.LogoutOptions) {
        greetingState.value = userManager.state
    }

    @Subscribe
    fun onAttendeeProfileUpdated(event: AttendeeService.RefreshEvent) {
        greetingState.value = userManager.state
    }
}
