/*
 * Turns a meeting's data extensions of one link action type into LinkActionModel values, both as
 * one-off loads and as a stream of changes. loadActions pushes the requested ids into idSubject
 * and queries the repository. updates keeps the union of every id ever requested, queries again
 * whenever that set grows, and compares each result with the previous one keyed by extension id,
 * so that only added, changed or removed entries are emitted. updates emits nothing until
 * loadActions has pushed ids. loadAction blocks on a single id and falls back to initialAction
 * when nothing is found.
 */
package app.linkaction

import actions.ActionMapper
import app.actions.type.LinkActionType
import app.meeting.data.MeetingDataSource
import catalog.DataExtensionModel
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal open class LinkActionDataSource(
    val type: LinkActionType,
    protected val repo: MeetingDataSource
) : ActionMapper<LinkActionModel> {

    /**
     * Holds the latest id list and replays it to new subscribers, so subscribing to updates after
     * loadActions still sees the last requested ids.
     */
    protected open val idSubject: BehaviorSubject<List<MeetingId>> = BehaviorSubject.create<List<MeetingId>>()

    override fun loadActions(objectIdentifiers: List<MeetingId>): Observable<List<LinkActionModel>> {
        // Feeds the updates stream. The one-off query below does not depend on it.
        idSubject.onNext(objectIdentifiers)
        return repo.findDetails(listOf(type.name), objectIdentifiers)
            .toObservable()
            .map { dataExtensionModels: List<DataExtensionModel> ->
                mapToLinkActions(dataExtensionModels)
            }
    }

    override fun updates(): Observable<LinkActionModel> {
        // The scan unions each request into the running set, so ids are never dropped: {a,b} then
        // {c} gives {a,b,c}. distinctUntilChanged skips a new query when a request adds no new id,
        // and switchMap drops the query of a smaller set once a larger one starts.
        return idSubject
            .map { ids: List<MeetingId> ->
                ids.toIdSet()
            }
            .scan { previousIds: Set<MeetingId>, currentIds ->
                mergeIds(previousIds, currentIds)
            }
            .distinctUntilChanged()
            .switchMap { ids ->
                observeDataExtensions(ids)
            }
            .map { dataExtensions: List<DataExtensionModel> ->
                dataExtensions.toMapById()
            }
            .scan { previous, current ->
                diffDataExtensions(previous, current)
            }
            .map { changeList: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>> ->
                mapChangeList(changeList)
            }
            .flatMapIterable { list ->
                list.asIterable()
            }
    }

    override fun initialAction(objectIdentifier: MeetingId): LinkActionModel {
        return LinkActionModel(objectIdentifier, type)
    }

    /**
     * Blocks the calling thread until the repository's first emission. An empty result gives the
     * blank initialAction model.
     */
    override fun loadAction(objectIdentifier: MeetingId): LinkActionModel {
        return repo
            .findDetails(listOf(type.name), listOf(objectIdentifier))
            .blockingFirst()
            .firstOrNull()?.let { toLinkAction(it) }
            ?: initialAction(objectIdentifier)
    }

    private fun mapToLinkActions(dataExtensionModels: List<DataExtensionModel>) = dataExtensionModels.map {
        toLinkAction(it)
    }

    /**
     * A value that is not a String, or is an empty string, becomes a null url. isOpening is always
     * false here.
     */
    protected fun toLinkAction(dataExtensionModel: DataExtensionModel) =
        LinkActionModel(
            MeetingId(dataExtensionModel.type, dataExtensionModel.id),
            type,
            (dataExtensionModel.value as? String)?.takeIf { it.isNotEmpty() },
            false
        )

    private fun List<MeetingId>.toIdSet(): Set<MeetingId> {
        return toSet()
    }

    private fun mergeIds(
        previousIds: Set<MeetingId>,
        currentIds: Set<MeetingId>
    ) = previousIds + currentIds

    private fun observeDataExtensions(
        objectIdentifiers: Set<MeetingId>
    ): Observable<List<DataExtensionModel>> {
        return repo.findDetails(listOf(type.name), objectIdentifiers.toList())
            .toObservable()
    }

    /**
     * The first query result passes through the next scan without a diff, so its empty change list
     * means the first result emits no updates.
     */
    private fun List<DataExtensionModel>.toMapById() =
        associateBy { it.id } to emptyList<DataExtensionModel>()

    /**
     * Returns the current map as the baseline for the next comparison, paired with the changes.
     * With previous {x:"a", y:"b"} and current {y:"c", z:"d"}, the list is [z:"d", x:"", y:"c"]:
     * new ids come first, then removals and changes in the previous map's order.
     */
    private fun diffDataExtensions(
        previous: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>,
        current: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>,
    ): Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>> {
        val (previousIdToExtensionMap: Map<String, DataExtensionModel>) = previous
        val (currentIdToExtensionMap: Map<String, DataExtensionModel>) = current

        val diffList = mutableListOf<DataExtensionModel>()

        val idsOnlyOnCurrent = currentIdToExtensionMap.keys - previousIdToExtensionMap.keys
        val newDataExtensions = idsOnlyOnCurrent.mapNotNull { currentIdToExtensionMap[it] }
        diffList.addAll(newDataExtensions) // so we add any id that was not in the previous map

        val objectDatesOnPreviousButNotOnCurrent = previousIdToExtensionMap.mapNotNull {
            when {
                // toLinkAction later maps this empty value to a null url, which signals the
                // removal.
                !currentIdToExtensionMap.containsKey(it.key) -> {
                    // we add the old id that may have been deleted - notice that the value is empty.
                    it.value.copy(value = "")
                }
                it.value != currentIdToExtensionMap[it.key] -> {
                    // the value has changed, return the one that exists in the current map
                    currentIdToExtensionMap[it.key]
                }
                else -> {
                    // no change for this object id
                    null
                }
            }
        }
        diffList.addAll(objectDatesOnPreviousButNotOnCurrent)
        return current.copy(second = diffList)
    }

    private fun mapChangeList(changeList: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>): List<LinkActionModel> {
        val (_, changes) = changeList
        return changes.map { toLinkAction(it) }
    }
}
