/*
 * Keeps a local meeting store in step with a remote meeting service and exposes it as an Rx
 * stream. Bus events queue sync actions on a conflated channel, and one coroutine started by
 * createSyncJob consumes them. A fetch replaces the stored meetings with the remote list, while a
 * logout empties them. After either action, loginState emits, which makes observeMeetings re-read
 * the local source and push the result to its subscribers.
 */
package meetings.data

import app.lazy.weakLazy
import app.util.AndroidUtils
import app.util.LogUtil
import com.squareup.otto.Subscribe
import com.pritelor.core.model.MeetingId
import com.selbero.azimov.services.AttendeeService
import bus.EventBus
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.rx2.rxObservable
import meeting.DataExtension
import meeting.Meeting
import meeting.MeetingLocalSource
import meeting.MeetingService
import meeting.MeetingSyncException

open class DefaultMeetingRepository(
    protected open val meetingServiceProvider: () -> MeetingService,
    protected open val localSource: MeetingLocalSource,
    protected open val coroutineScope: CoroutineScope
) : MeetingRepository {

    protected enum class SyncAction { FETCH_REMOTE, CLEAR }

    /**
     * Conflated, so only the newest unread action is kept: if FETCH_REMOTE and then CLEAR are sent
     * before the loop reads, only CLEAR runs.
     */
    protected val syncActions = Channel<SyncAction>(Channel.CONFLATED)
    /**
     * Starts with a value so the first subscriber triggers an immediate local read; map ignores
     * the Boolean itself.
     */
    protected val loginState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    protected val meetingObservable: Observable<List<Meeting>> by weakLazy {
        // The read blocks the thread that calls onNext, which is the sync coroutine. replay(1)
        // lets all subscribers use one upstream read per emission, and gives a later subscriber
        // the latest read.
        loginState.map { runBlocking { localSource.fetchMeetings() } } .replay(1).refCount()
    }

    init {
        // Bus registration and starting the sync loop both happen on the main thread.
        AndroidUtils.runOnMainThread {
            EventBus.register(this)
            createSyncJob()
        }
    }

    /**
     * Emits the extras once and then completes when the block returns.
     */
    override fun getDataExtensions(ids: List<MeetingId>): Observable<List<DataExtension>> = rxObservable {
        send(localSource.fetchMeetingExtras(ids))
    }

    override fun observeMeetings() = meetingObservable

    protected suspend fun clearLocal() {
        localSource.replaceMeetings(listOf())
        publishLoggedIn()
    }

    protected suspend fun fetchRemote() {
        try {
            val meetings = meetingServiceProvider().fetchMeetings()
            // A null list is treated as empty and null entries are dropped, so the local store
            // always receives a non-null list.
            localSource.replaceMeetings(meetings.orEmpty().filterNotNull())
            publishLoggedIn()
        } catch (e: MeetingSyncException) {
            LogUtil.logDebugOrError("DefaultMeetingRepo", "Caught exception during remote fetch", e)
        }
    }

    /**
     * The loop runs until the channel closes or an action throws.
     */
    protected open fun createSyncJob() {
        coroutineScope.launch(SyncExceptionHandler()) {
            for (action in syncActions) when (action) {
                SyncAction.FETCH_REMOTE -> fetchRemote()
                SyncAction.CLEAR -> clearLocal()
            }
        }
    }

    protected fun publishLoggedIn() = loginState.onNext(true)

    private inner class SyncExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtil.logDebugOrError(
                "DefaultMeetingRepo", "Caught exception during background sync", exception
            )
            // the coroutine that is being launched will be cancelled whenever it encounters an
            // exception - the exception handler needs to recreate that coroutine
            createSyncJob()
        }
    }

    private class ClearExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtil.logDebugOrError(
                "DefaultMeetingRepo", "Caught exception clearing meetings from the local source",
                exception
            )
        }
    }

    @Subscribe fun onAttendeeLogout(@Suppress("UNUSED_PARAMETER") attendeeLogout: AttendeeService.LogoutOptions) {
        coroutineScope.launch(ClearExceptionHandler()) { syncActions.send(SyncAction.CLEAR) }
    }

    @Subscribe @Suppress("UNUSED_PARAMETER")
    fun onAttendeeSyncAllData(syncAllData: AttendeeService.SessionClearedEvent) {
        // Unlike the logout path, this launch has no exception handler of its own.
        coroutineScope.launch { syncActions.send(SyncAction.FETCH_REMOTE) }
    }

    companion object
}
