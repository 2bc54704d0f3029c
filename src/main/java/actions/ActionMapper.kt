package actions

import com.pritelor.core.model.MeetingId
import reactive.DatabaseObservable

/**
 * Builds the action models of one action type for items.
 */
interface ActionMapper<T : ActionModel> {
    /**
     * The models of the given items, once read.
     */
    fun loadActions(objectIdentifiers: List<MeetingId>): DatabaseObservable<List<T>>

    /**
     * Models that change later.
     */
    fun updates(): DatabaseObservable<T>

    fun loadAction(objectIdentifier: MeetingId): T

    /**
     * The model shown until the item's model is loaded.
     */
    fun initialAction(objectIdentifier: MeetingId): T
}
