package com.pritelor.core.user;

import java.util.Collections;
import java.util.List;

import app.data2.TableDefinition;

/**
 * The user database's table of the signed-in user's roles.
 */
public class RoleTable implements TableDefinition {
    public static final String NAME = "user_roles";

    @Override
    public String getTableName() {
        return NAME;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + NAME + " (user_id INTEGER, name TEXT, value TEXT)";
    }

    @Override
    public List<String> getUpgradeSql(int oldVersion) {
        return Collections.emptyList();
    }
}
