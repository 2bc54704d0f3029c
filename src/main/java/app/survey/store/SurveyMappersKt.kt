/*
 * Converts surveys, survey items and links between model objects and database rows. The
 * ...ToValues functions build ContentValues for writes, and the cursorTo... functions rebuild
 * models from the cursor's current row. Booleans are stored as integers through booleanToInt and
 * read back with intToBoolean. Survey reads go by fixed column position, so they depend on the
 * query's column order matching the positions used here.
 */
package app.survey.store

import android.content.ContentValues
import android.database.Cursor
import app.rx.booleanToInt
import app.rx.intToBoolean
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import tc.Survey2
import tc.SurveyItem
import tc.SurveyItemModel
import tc.SurveyLink

fun SurveyLink.linkToValues(): ContentValues {
    val values = ContentValues()
    val linkTable = LinkTable

    values.put(linkTable.ID,id)
    values.put(linkTable.SURVEY_ID,surveyId)
    values.put(linkTable.ACTIVE,booleanToInt(isActive))
    values.put(linkTable.TARGET_ID,targetId)
    values.put(linkTable.TARGET_TYPE,targetType)

    return values
}

fun SurveyItem.surveyItemToValues(): ContentValues {
    val values = ContentValues()
    val itemTable = SurveyItemTable

    values.put(itemTable.ID, id)
    values.put(itemTable.TITLE, title)
    values.put(itemTable.TYPE, type)
    values.put(itemTable.SUBTITLE, subtitle)
    values.put(itemTable.ACTIVE, booleanToInt(isActive))
    values.put(itemTable.ORDER, order)
    values.put(itemTable.KEY, key)
    values.put(itemTable.SURVEY_ID, surveyId)
    values.put(itemTable.RAW_JSON_SURVEY_ITEM, rawJsonSurveyItem)
    values.put(itemTable.EXTERNAL_DATA, externalData)

    return values
}

/**
 * The keys are literal column names of the survey table, including active, visible, link_type,
 * link_parent and type, which the survey queries filter on.
 */
fun Survey2.surveyToValues(): ContentValues {
    val values = ContentValues()

    values.put("id", id)
    values.put("title", title)
    values.put("active", booleanToInt(isActive))
    values.put("external_id", externalId)
    values.put("version", version)
    values.put("type", type)
    values.put("link_type", linkType)
    values.put("link_parent", linkParent)
    values.put("visible", booleanToInt(isVisible))

    return values
}

/**
 * Reads positions 0 to 8 in the same order surveyToValues writes its keys, so the selected column
 * list must keep that order. Items come from surveyItemsLookup by survey id, and a missing id
 * gives an empty list; getSurveys passes an empty map here and attaches items later.
 */
fun Cursor.cursorToSurvey(surveyItemsLookup: Map<String, List<SurveyItemModel>>): Survey2 {
    val id = getString(0)
    val title = getString(1)
    val isActive = intToBoolean(getInt(2))
    val externalId = getString(3)
    val version = getString(4)
    val type = getString(5)
    val linkType = getString(6)
    val linkParent = getString(7)
    val isVisible = intToBoolean(getInt(8))
    val items = surveyItemsLookup[id] ?: emptyList()

    return Survey2(
        id = id,
        title = title,
        isActive = isActive,
        externalId = externalId,
        version = version,
        type = type,
        linkType = linkType,
        linkParent = linkParent,
        isVisible = isVisible,
        items = items
    )
}

/**
 * Reads by the SurveyItemTable index constants, so it stays correct only while they match the
 * order of SurveyItemTable.COLUMNS, the column list the item query selects.
 */
fun Cursor.cursorToSurveyItem(): SurveyItem {
    val itemTable = SurveyItemTable
    val id = getString(itemTable.ID_INDEX)
    val title = getString(itemTable.TITLE_INDEX)
    val type = getString(itemTable.TYPE_INDEX)
    val itemSubtitle = getString(itemTable.SUBTITLE_INDEX)
    val itemActive = intToBoolean(getInt(itemTable.ACTIVE_INDEX))
    val itemOrder = getInt(itemTable.ORDER_INDEX)
    val itemKey = getString(itemTable.KEY_INDEX)
    val surveyId = getString(itemTable.SURVEY_ID_INDEX)
    val itemRawJsonSurveyItem = getString(itemTable.RAW_JSON_SURVEY_ITEM_INDEX)
    val itemExternalData = getString(itemTable.EXTERNAL_DATA_INDEX)

    return SurveyItem(
        id = id,
        title = title,
        type = type,
        subtitle = itemSubtitle,
        isActive = itemActive,
        order = itemOrder,
        key = itemKey,
        surveyId = surveyId,
        rawJsonSurveyItem = itemRawJsonSurveyItem,
        externalData = itemExternalData
    )
}
