/*
 * Keeps push tags in step with the user's session registrations. subscribeToRegistrations
 * registers this object on the event bus and subscribes on the IO scheduler to two repository
 * streams, the initial registrations and later updates. Each batch from either stream goes through
 * onNextRegistrations, which turns session-type registrations into internal and, where known,
 * external tags and hands them to pushTagService. A logout event resets the registration tags if
 * the repository reports an authenticated state. Both subscriptions are kept in one
 * CompositeDisposable.
 */
package app.pushtag

import android.util.Log
import app.recommendation.resolver.CandidateRepository
import app.util.AndroidUtils
import app.domain.Registration
import cg.RegistrationAuth.AuthState
import app.registration.RegistrationStatus
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.selbero.azimov.model.Event
import com.selbero.azimov.services.AttendeeService
import push.tags.PushTagService
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import com.squareup.otto.Subscribe
import io.reactivex.disposables.CompositeDisposable
import bus.EventBus
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asObservable
import java.util.concurrent.TimeUnit

/**
 * Listens to registrations and updates tags.
 */
class RegistrationPushTagListener(
        private val repository: CandidateRepository,
        private val pushTagService: PushTagService,
        private val originalSerialProvider: (MeetingId) -> String? = DEFAULT_SERIAL_PROVIDER) {

    private companion object {

        /**
         * Maps a meeting to a non-blank original serial, or to null. Only the session,
         * invite_session and private_session types pass, and the id must parse as a Long, so an id
         * of "abc" gives null. A blank originalSerial from Event also gives null.
         */
        private val DEFAULT_SERIAL_PROVIDER: (MeetingId) -> String? = {
            val sessionTypes = setOf(
                    EventType("session"),
                    EventType("invite_session"),
                    EventType("private_session"))

            val sessionSerial = it.takeIf {
                sessionTypes.contains(it.type)
            }?.id

            val sessionId = sessionSerial?.toLongOrNull()
            val originalSerial = sessionId?.let {
                Event(it).originalSerial
            }
            originalSerial?.takeIf(String::isNotBlank)
        }
    }

    private val disposables = CompositeDisposable()

    /**
     * Each call registers and subscribes again. Both streams are buffered into lists that are
     * emitted every 400 ms, or as soon as 1000 registrations gather, whichever comes first. Quiet
     * periods therefore produce empty lists, which make no tag calls.
     */
    fun subscribeToRegistrations() {

        // Listen for logout
        AndroidUtils.runOnMainThread {
            // Registration runs on the main thread, and onAttendeeLogout receives logout events
            // only once this object is registered.
            EventBus.register(this)
        }

        // Handle initial registrations
        disposables += repository.observeRegistrations()
                .asObservable()
                .subscribeOn(Schedulers.io())
                .buffer(400, TimeUnit.MILLISECONDS, 1000)
                .subscribeBy(
                        onError = { Log.w("RegPushTagListener", "Failed to get registrations: ${it.message}") },
                        onNext = this::onNextRegistrations)

        // Handle registration updates
        disposables += repository.observeRegistrationUpdates()
                .subscribeOn(Schedulers.io())
                .buffer(400, TimeUnit.MILLISECONDS, 1000)
                .subscribeBy(
                        onError = { Log.w("RegPushTagListener", "Failed to get registration updates: ${it.message}") },
                        onNext = this::onNextRegistrations)
    }

    /**
     * Tags are gathered in sets, so a registration repeated within one batch yields each tag once.
     * Types other than the three session types add no tags.
     */
    private fun onNextRegistrations(registrations: List<Registration>) {
        val setTags = mutableSetOf<String>()
        val addTags = mutableSetOf<String>()

        registrations.forEach {
            val type = it.meetingId.type.typeName
            when (type) {
                "session",
                "invite_session",
                "private_session" -> {
                    val serial = it.meetingId.id
                    val tags = mutableSetOf<String>()

                    // For an id of "42" the tag is "registration/session/internal/42"; an original
                    // serial "abc" would add "registration/session/external/abc".
                    tags += "registration/session/internal/$serial"

                    val originalSerial = originalSerialProvider(it.meetingId)
                    if (originalSerial != null) {
                        tags += "registration/session/external/$originalSerial"
                    }

                    // Mandatory, Registered and WaitListed registrations go into setTags, and
                    // every other status goes into addTags.
                    when (it.status) {
                        RegistrationStatus.Mandatory,
                        RegistrationStatus.Registered,
                        RegistrationStatus.WaitListed -> setTags += tags
                        else -> addTags += tags
                    }
                }
            }
        }

        // An empty set skips the call, so a batch without session registrations leaves the tags as
        // they are.
        if (setTags.isNotEmpty()) {
            pushTagService.setTags(setTags)
        }

        if (addTags.isNotEmpty()) {
            pushTagService.setTags(addTags)
        }
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeService.LogoutOptions) {
        // Tags are reset only when getStatuses contains Authenticated, by calling setTagValues
        // with "registration" and null.
        if (repository.getStatuses().contains(AuthState.Authenticated)) {
            // If previously authenticated, reset the tags.
            pushTagService.setTagValues("registration", null)
        }
    }
}
