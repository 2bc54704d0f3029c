/*
 * Turns the screen's Select intents into effects over an Airship inbox. A null position, as in the
 * initial intent, runs fetch, which emits Loading and then, from the inbox's callback, Loaded. A
 * position runs select, which marks that message read and emits Selected. Each effect rebuilds the
 * message list from the inbox at that moment.
 */
package app.inbox.presentation

import androidx.lifecycle.ViewModel
import app.inbox.action.RichPushInboxAction
import app.inbox.state.RichPushInboxEffect
import app.inbox.state.RichPushInboxState
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewModelFactory
import com.urbanairship.messagecenter.Inbox
import com.urbanairship.messagecenter.MessageCenter
import io.reactivex.Observable
import java.io.IOException

/**
 * The push inbox's view model over the Airship inbox: it fetches the messages at the start and on
 * each refresh, and marks a picked message read.
 */
class RichPushInboxViewModel(private val inbox: Inbox) :
    BaseViewModel<RichPushInboxAction, RichPushInboxState, RichPushInboxEffect>() {

    override val initialState = RichPushInboxState()

    override val initialIntent: RichPushInboxAction = RichPushInboxAction.Select(null)

    override fun processIntent(intent: RichPushInboxAction): Observable<RichPushInboxEffect> =
        when (intent) {
            is RichPushInboxAction.Select -> intent.position?.let { select(it) } ?: fetch()
        }

    private fun fetch(): Observable<RichPushInboxEffect> = Observable.create { emitter ->
        emitter.onNext(RichPushInboxEffect.Loading)
        // The observable stays open until this callback fires. A failed fetch still emits the
        // messages the inbox already holds, together with an IOException.
        inbox.fetchMessages { success ->
            val error = if (success) null else IOException("The inbox could not be fetched")
            emitter.onNext(RichPushInboxEffect.Loaded(messages(), error))
            emitter.onComplete()
        }
    }

    private fun select(position: Int): Observable<RichPushInboxEffect> = Observable.fromCallable {
        // getOrNull marks nothing for an out-of-range position, such as 5 in a three-message
        // inbox, but Selected still carries that position.
        inbox.messages.getOrNull(position)?.markRead()
        RichPushInboxEffect.Selected(position, messages())
    }

    private fun messages(): List<RichPushMessage> = inbox.messages.map {
        // A message without a "description" extra gets an empty description.
        RichPushMessage(it.messageId, it.title, it.extrasMap["description"].orEmpty(), it.sentDate, it.isRead)
    }

    /**
     * Makes the view model over the one Airship inbox.
     */
    class Factory : ViewModelFactory() {
        /**
         * modelClass is not checked: every request gets this view model.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            RichPushInboxViewModel(MessageCenter.shared().inbox) as T
    }
}
