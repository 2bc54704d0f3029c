package com.pritelor.library.feature.surveys.data.survey.local

/**
 * The survey item (question) table of the event database: its columns and their positions in
 * COLUMNS, which the item queries select.
 */
object SurveyItemTable {
    const val TABLE_NAME = "survey_item"

    const val ID = "id"
    const val TITLE = "title"
    const val TYPE = "type"
    const val SUBTITLE = "subtitle"
    const val ACTIVE = "active"
    const val ORDER = "item_order"
    const val KEY = "item_key"
    const val SURVEY_ID = "survey_id"
    const val RAW_JSON_SURVEY_ITEM = "raw_json"
    const val EXTERNAL_DATA = "external_data"

    @JvmField
    val COLUMNS = arrayOf(ID, TITLE, TYPE, SUBTITLE, ACTIVE, ORDER, KEY, SURVEY_ID, RAW_JSON_SURVEY_ITEM, EXTERNAL_DATA)

    const val ID_INDEX = 0
    const val TITLE_INDEX = 1
    const val TYPE_INDEX = 2
    const val SUBTITLE_INDEX = 3
    const val ACTIVE_INDEX = 4
    const val ORDER_INDEX = 5
    const val KEY_INDEX = 6
    const val SURVEY_ID_INDEX = 7
    const val RAW_JSON_SURVEY_ITEM_INDEX = 8
    const val EXTERNAL_DATA_INDEX = 9
}
