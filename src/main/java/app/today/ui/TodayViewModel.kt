/*
 * Builds the Today screen's two LiveData values from coroutines started in init. The header
 * follows the header use case's flow, and the card list is rebuilt off the main thread each time
 * the sign-in state changes. Both coroutines run in one scope that onCleared cancels.
 */
package app.today.ui

import actionview.ActionViewRecycler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.TodayRepository
import app.schedule.actions.ActionLayoutConfig
import app.today.greeting.TodayHeaderUseCase
import app.today.greeting.TodayStateUseCase
import app.today.greeting.TodayUserUseCase
import app.today.view.TodayHeaderVM
import app.util.DateUtil
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Today screen's state: its header (greeting, images, carousel cards) and its list, the sessions that have not
 * ended yet, only the user's saved ones (sessionStore) while a signed-in user has some. Both follow logins and
 * logouts.
 */
class TodayViewModel(
    val cacheNamespace: String,
    private val userUseCase: TodayUserUseCase,
    private val headerUseCase: TodayHeaderUseCase,
    private val pathSource: TodayPathSource,
    private val featureState: TodayStateUseCase,
    private val repository: TodayRepository,
    val viewRecycler: ActionViewRecycler,
    val layoutConfig: ActionLayoutConfig,
    private val sessionStore: () -> Collection<Long>,
) : ViewModel() {

    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other, and Main lets the
     * collectors set LiveData values directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val header = MutableLiveData<TodayHeaderVM>()
    val cards = MutableLiveData<List<Card>>()

    init {
        scope.launch {
            headerUseCase.getHeader(featureState.getCards()).collect { header.value = it }
        }
        scope.launch {
            // distinctUntilChanged skips repeats, so the list reloads only when the user signs in
            // or out, not again for the same state.
            userUseCase.isSignedIn().distinctUntilChanged().collect { signedIn ->
                cards.value = withContext(Dispatchers.IO) { loadCards(signedIn) }
            }
        }
    }

    private fun loadCards(signedIn: Boolean): List<Card> {
        // The same instant feeds both the query and the grouping, so both agree on which day
        // counts as today.
        val now = ZonedDateTime.now(DateUtil.getAppTimeZone().toZoneId())
        // Signed out, and signed in with no saved sessions, both pass null.
        val saved = if (signedIn) sessionStore().takeIf { it.isNotEmpty() } else null
        return pathSource.getCards(repository.getSessions(now, saved), now, headerUseCase.localStore)
    }

    override fun onCleared() {
        scope.cancel()
    }
}
