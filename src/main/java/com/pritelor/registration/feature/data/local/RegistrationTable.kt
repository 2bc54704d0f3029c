/*
 * Defines the registration table: text id, text type and integer status, keyed on the type and id
 * pair, at version 0 with no upgrade statements.
 */
package com.pritelor.registration.feature.data.local

import app.data2.TableDefinition

object RegistrationTable : TableDefinition {

    override fun getTableName(): String {
        return "registration"
    }

    override fun getVersion(): Int {
        return 0
    }

    override fun getCreateTableSql(): String {
        // language=SQL
        val sql = """CREATE TABLE registration (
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
     * Column names in create-statement order.
     */
    val columns = arrayOf(
       "id",
       "type",
       "status")
}
