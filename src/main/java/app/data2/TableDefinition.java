/*
 * Describes one table's name, version, create SQL and upgrade statements.
 */
package app.data2;

import java.util.List;

public interface TableDefinition {
    String getTableName();
    int getVersion();
    String getCreateTableSql();
    List<String> getUpgradeSql(int oldVersion);
}
