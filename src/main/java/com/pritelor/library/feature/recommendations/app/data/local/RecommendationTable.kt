package com.pritelor.library.feature.recommendations.app.data.local

import app.data2.TableDefinition

/**
 * The user database table of the synced recommendations: per source, object type and subtype, the
 * recommended objects in the order the source gave them, with their phrases.
 */
object RecommendationTable : TableDefinition {

    /** The definition that DatabaseManager.migrate takes. */
    val table: TableDefinition
        get() = this

    override fun getTableName(): String = "recommendation"

    override fun getVersion(): Int = 0

    override fun getCreateTableSql(): String =
        "CREATE TABLE recommendation ('source' TEXT, 'type' TEXT, 'subtype' TEXT, 'object_id' TEXT, " +
            "'phrase' TEXT, 'position' INTEGER, PRIMARY KEY ('source', 'type', 'subtype', 'object_id'))"

    override fun getUpgradeSql(oldVersion: Int): List<String> = emptyList()
}
