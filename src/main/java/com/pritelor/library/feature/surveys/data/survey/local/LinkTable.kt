package com.pritelor.library.feature.surveys.data.survey.local

/**
 * The table that links surveys to the objects (sessions, entities, categories) they are about.
 */
object LinkTable {
    const val TABLE_NAME = "survey_link"

    const val ID = "id"
    const val SURVEY_ID = "survey_id"
    const val ACTIVE = "active"
    const val TARGET_ID = "target_id"
    const val TARGET_TYPE = "target_type"
}
