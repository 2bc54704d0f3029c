package app.linkaction

import app.actions.model.ActionDataSource
import app.actions.type.LinkActionType
import app.meeting.data.MeetingDataSource
import catalog.DataExtensionModel
import com.pritelor.core.model.ObjectIdentifier
import lt.r_2
import pu.a_2

internal open class LinkActionDataSource(
    val type: LinkActionType,
    protected val repo: MeetingDataSource
) : ActionDataSource<LinkActionModel> {

    /**
     * Feeds observeAll: every id list passed to observeByIds is pushed here.
     */
    protected open val idSubject: a_2<List<ObjectIdentifier>> = a_2.j1<List<ObjectIdentifier>>()

    override fun observeByIds(objectIdentifiers: List<ObjectIdentifier>): r_2<List<LinkActionModel>> {
        // Pushed before the query so observeAll also tracks these ids.
        idSubject.onNext(objectIdentifiers)
        return repo.getAllExtraData(listOf(type.name), objectIdentifiers)
            .M0()
            .l0 { dataExtensionModels: List<DataExtensionModel> ->
                mapToLinkActions(dataExtensionModels)
            }
    }

    /**
     * Emits only changed link actions across all ids requested so far, one model at a time.
     */
    override fun observeAll(): r_2<LinkActionModel> {
        return idSubject
            .l0 { ids: List<ObjectIdentifier> ->
                ids.toIdSet()
            }
            .D0 { previousIds: Set<ObjectIdentifier>, currentIds ->
                mergeIds(previousIds, currentIds)
            }
            .G()
            .S0 { ids ->
                observeDataExtensions(ids)
            }
            .l0 { dataExtensions: List<DataExtensionModel> ->
                dataExtensions.toMapById()
            }
            .D0 { previous, current ->
                diffDataExtensions(previous, current)
            }
            .l0 { changeList: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>> ->
                mapChangeList(changeList)
            }
            .d0 { list ->
                list.asIterable()
            }
    }

    override fun defaultFor(objectIdentifier: ObjectIdentifier): LinkActionModel {
        return LinkActionModel(objectIdentifier, type)
    }

    override fun getByIdentifier(objectIdentifier: ObjectIdentifier): LinkActionModel {
        // Only the first matching extension is used; none yields the default model.
        return repo
            .getAllExtraData(listOf(type.name), listOf(objectIdentifier))
            .c()
            .firstOrNull()?.let { toLinkAction(it) }
            ?: defaultFor(objectIdentifier)
    }

    private fun mapToLinkActions(dataExtensionModels: List<DataExtensionModel>) = dataExtensionModels.map {
        toLinkAction(it)
    }

    /**
     * Non-string or empty values become a null url; isOpening is always false here.
     */
    protected fun toLinkAction(dataExtensionModel: DataExtensionModel) =
        LinkActionModel(
            ObjectIdentifier(dataExtensionModel.objectType, dataExtensionModel.id),
            type,
            (dataExtensionModel.value as? String)?.takeIf { it.isNotEmpty() },
            false
        )

    private fun List<ObjectIdentifier>.toIdSet(): Set<ObjectIdentifier> {
        return toSet()
    }

    /**
     * Ids only accumulate, never drop: {a} then {b} gives {a, b}.
     */
    private fun mergeIds(
        previousIds: Set<ObjectIdentifier>,
        currentIds: Set<ObjectIdentifier>
    ) = previousIds + currentIds

    private fun observeDataExtensions(
        objectIdentifiers: Set<ObjectIdentifier>
    ): r_2<List<DataExtensionModel>> {
        return repo.getAllExtraData(listOf(type.name), objectIdentifiers.toList())
            .M0()
    }

    private fun List<DataExtensionModel>.toMapById() =
        associateBy { it.id } to emptyList<DataExtensionModel>()

    /**
     * Only the maps are compared; the previous change list is ignored.
     */
    private fun diffDataExtensions(
        previous: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>,
        current: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>,
    ): Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>> {
        val (previousIdToExtensionMap: Map<String, DataExtensionModel>) = previous
        val (currentIdToExtensionMap: Map<String, DataExtensionModel>) = current

        val diffList = mutableListOf<DataExtensionModel>()

        val idsOnlyOnCurrent = currentIdToExtensionMap.keys - previousIdToExtensionMap.keys
        // New ids first, in the order of the key set difference.
        val newDataExtensions = idsOnlyOnCurrent.mapNotNull { currentIdToExtensionMap[it] }
        diffList.addAll(newDataExtensions) // so we add any id that was not in the previous map

        // Removals and changed values follow, in previous-map order.
        val objectDatesOnPreviousButNotOnCurrent = previousIdToExtensionMap.mapNotNull {
            when {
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
        // Keeps the current map so the next comparison starts from it.
        return current.copy(second = diffList)
    }

    private fun mapChangeList(changeList: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>): List<LinkActionModel> {
        val (_, changes) = changeList
        return changes.map { toLinkAction(it) }
    }
}
