package com.pritelor.library.feature.surveys.data.survey.local

/**
 * The survey table of the event database. Its columns are selected qualified, as the survey queries
 * join the link table, in the order that cursorToSurvey reads them.
 */
object SurveyTable {
    @JvmField
    val COLUMNS = arrayOf(
        "survey.id",
        "survey.title",
        "survey.active",
        "survey.external_id",
        "survey.version",
        "survey.type",
        "survey.link_type",
        "survey.link_parent",
        "survey.visible"
    )
}
