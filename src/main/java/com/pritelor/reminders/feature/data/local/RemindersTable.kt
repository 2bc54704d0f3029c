/*
 * Defines the reminders table: text id, text type and integer status, keyed on the type and id
 * pair, at version 0 with no upgrade statements.
 */
package com.pritelor.reminders.feature.data.local

import app.data2.TableDefinition

object RemindersTable : TableDefinition {

    override fun getTableName(): String {
        return "reminders"
    }

    override fun getVersion(): Int {
        return 0
    }

    override fun getCreateTableSql(): String {
        // language=SQL
        val sql = """CREATE TABLE reminders (
'id' TEXT,
'type' TEXT,
'status' INTEGER,
PRIMARY KEY ("type", "id"))
""".replace('\n', ' ')

        return sql
    }

    override fun getUpgradeSql(version: Int): List<String> {
        return mutableListOf()
    }

    /**
     * Repeats the table name returned by getTableName.
     */
    val reminders = "reminders"

    val columns = arrayOf(
       "id",
       "type",
       "status")
}
