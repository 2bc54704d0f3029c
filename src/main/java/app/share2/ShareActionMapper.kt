package app.share2

import actions.ActionMapper
import app.share2.ShareActionModel.ShareState
import com.pritelor.core.model.MeetingId
import reactive.DatabaseObservable

class ShareActionMapper : ActionMapper<ShareActionModel> {

    /**
     * Maps the object identifiers to share action models.
     */
    override fun loadActions(objectIdentifiers: List<MeetingId>): DatabaseObservable<List<ShareActionModel>> {
        // map the identifiers once subscribed
        return DatabaseObservable.defer { mapDeferred(objectIdentifiers, this) }
    }

    /**
     * Emits no updates.
     */
    override fun updates() : DatabaseObservable<ShareActionModel> {
        return DatabaseObservable.empty()
    }

    override fun loadAction(objectIdentifier: MeetingId): ShareActionModel {
        // only sessions can be shared
        val entityType = objectIdentifier.type.name
        // Only the object type name matters, and matching is case-sensitive. Any type other than
        // these three session kinds yields Empty.
        return ShareActionModel(objectIdentifier, when (entityType) {
            "session",
            "private_session",
            "invite_session" -> ShareState.Loaded
            else -> ShareState.Empty
        })
    }

    /**
     * Returns the loading state for the object.
     */
    override fun initialAction(objectIdentifier: MeetingId): ShareActionModel {
        return ShareActionModel(objectIdentifier, ShareState.Loading)
    }

    companion object {

        /**
         * Emits one list with the same size and order as the input. An empty input emits an empty
         * list.
         */
        private fun mapDeferred(
            objectIdentifiers: List<MeetingId>,
            mapper: ShareActionMapper
        ) = DatabaseObservable.just(objectIdentifiers)
            .map { list ->
                // map each identifier to its share state
                mapList(mapper, list)
            }

        /**
         * Goes through loadAction, so single and batch loads always agree.
         */
        private fun mapList(
            mapper: ShareActionMapper,
            objectIdentifiers: List<MeetingId>
        ): List<ShareActionModel> = objectIdentifiers.map { mapper.loadAction(it) }
    }
}
