/*
 * Reads rows from a category table picked per instance, where rows form a tree by pointing
 * parent_ref at a parent's serial. The static helpers read one column for a given table and
 * serial. Instances fill their own fields through a hydrator built on the first loadFields call.
 * They also query their descendants, either for the set of leaves or for a count of children.
 * Every query pastes the table name into the SQL text, so it must name a real table.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import app.util.LogUtil;
import app.util.SqlQuery;
import app.util.SqliteDb;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * A row of the category table named at construction. Its fields are filled lazily by an
 * ObjectHydrator built on first load.
 */
public class Category extends DataObject {
    public static String TAG = "Category";

    private int topFilterRef;
    private String sortOrder;
    /**
     * Built once per instance by initLoader and then reused for every later loadFields call on
     * that instance.
     */
    private ObjectHydrator loader;
    private String tableName;

    /**
     * Returns the name of the row with this serial, with an empty string as the fallback passed to
     * getStringOr.
     */
    public static String getName(String table, long serial) {
        return DataObject.getStringOr("SELECT name FROM " + table + " WHERE serial=" + serial, "");
    }

    /**
     * Returns the parent serial of the row, with 0 as the fallback passed to getIntOr.
     */
    public static long getParentRef(String table, long serial) {
        return DataObject.getIntOr("SELECT parent_ref FROM " + table + " WHERE serial=" + serial, 0);
    }

    public Category(String tableName, long serial) {
        super(serial);
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return this.tableName;
    }

    @Override
    protected void loadFields() {
        // The hydrator is created lazily, so the query that holds the table name is only built
        // once a load is actually needed.
        if (this.loader == null) {
            this.initLoader();
        }

        this.loader.hydrate(this);
    }

    public Set<Long> getLeafCategoryIds(Context context) {
        // Defaults to two levels, which means children and grandchildren.
        return this.getLeafCategoryIds(context, 2);
    }

    /**
     * Collects descendants down to numberOfLevels, then drops any that are themselves parents.
     * Values of 1 or less search direct children only, and values above 3 act like 3. Example with
     * 2 levels: row 5 has children 7 and 8, and row 7 has child 9. The candidates are 7, 8 and 9.
     * Row 7 is a parent, so the result is {8, 9}.
     */
    public Set<Long> getLeafCategoryIds(Context context, int numberOfLevels) {
        Set<Long> allCats = new HashSet<>();

        try {
            SqlQuery query = new SqlQuery();
            // When the table has no show_in_filters column, the clause is the no-op AND 1, so
            // every row passes the filter.
            String filterClause = "AND 1";
            if (SqliteDb.fieldExists(DatabaseHelper.getDatabase(), this.getTableName(), "show_in_filters")) {
                filterClause = " AND show_in_filters=1";
            }

            query.appendSql("SELECT ec.serial FROM " + this.getTableName() + " ec WHERE (   ec.parent_ref = ? ");
            // Every placeholder gets this instance's getVersion value, formatted as a string.
            String seri = Long.toString(this.getVersion());
            query.addArg(seri);
            if (numberOfLevels > 1) {
                // AND binds tighter than OR, so the filter clause limits only this grandchild
                // alternative, not the direct children.
                query.appendSql("   OR ec.parent_ref IN (SELECT serial FROM " + this.getTableName() + " WHERE parent_ref = ?)" + filterClause);
                query.addArg(seri);
            }

            if (numberOfLevels > 2) {
                query.appendSql("   OR ec.parent_ref in (SELECT serial FROM " + this.getTableName() + " WHERE parent_ref IN (SELECT serial FROM " + this.getTableName() + " WHERE parent_ref = ?))");
                query.addArg(seri);
            }

            // Removes every candidate that is the parent of some row passing the filter, which
            // leaves only leaf rows.
            query.appendSql(" ) AND ec.serial NOT IN (SELECT parent_ref FROM " + this.getTableName() + " WHERE 1 " + filterClause + ")");
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    allCats.add(cursor.getLong(0));
                }

                cursor.close();
            }
        } catch (Throwable e) {
            LogUtil.logWarningOrError(TAG, "getLeavesCategories", e);
        }

        return allCats;
    }

    /**
     * True when at least one row names this instance as its parent. A failed query, including one
     * on a null database, is logged and gives false.
     */
    public boolean hasChildren(Context context) {
        boolean result = false;

        try {
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT COUNT(*) FROM " + this.getTableName() + " WHERE parent_ref=" + this.getVersion());

            while(cursor.moveToNext()) {
                result = cursor.getInt(0) > 0;
            }

            cursor.close();
        } catch (Throwable e) {
            LogUtil.logWarningOrError(TAG, "hasChildren( " + this.getVersion() + " )", e);
        }

        return result;
    }

    protected void initLoader() {
        // The column order in this SELECT fixes the indexes read in fill: 0 is name, 1
        // picture_url, 2 sort_order and 3 top_filter_ref.
        this.loader = new ObjectHydrator("SELECT name, picture_url,  sort_order, top_filter_ref  FROM " + this.tableName + " WHERE serial = ?1") {
            @Override
            protected void fill(DataObject ec, Cursor c) throws SQLException {
                Category cat = (Category) ec;
                cat.name = SqliteDb.getStringOrDefault(c, 0, null);
                cat.pictureUrl = SqliteDb.getStringOrDefault(c, 1, null);
                cat.sortOrder = SqliteDb.getStringOrDefault(c, 2, null);
                cat.topFilterRef = SqliteDb.getIntOrZero(c, 3);
            }
        };
    }
}
