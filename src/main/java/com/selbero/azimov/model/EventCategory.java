/*
 * Loads single event categories from event_category and builds the SQL that lists categories for
 * browsing. searchEventCategories adds a show_in_list filter when that column exists, then passes
 * through createCategoryLoader to buildCategoryQuery. That method joins the category closure table
 * to event links to count distinct events per category, optionally narrowed by top filter, parent,
 * event types and extra joins, with an optional "All" row. The result is wrapped in a
 * SqlCursorLoader, while per-object fields come from LOADER when loadFields runs.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.res.StringRes;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;

import net.sqlcipher.SQLException;

public class EventCategory extends Category {

    /**
     * Columns are read by position, so the SELECT order name, picture_url, top_filter_ref must
     * match indexes 0 to 2; a missing picture_url becomes null.
     */
    final static DataObject.ObjectHydrator LOADER = new DataObject.ObjectHydrator("SELECT name, picture_url, top_filter_ref" + " FROM " + "event_category" + " WHERE serial = ?1") {
        @Override
        protected void fill(DataObject obj, Cursor cursor) throws SQLException {
            EventCategory instance = (EventCategory) obj;
            instance.name = cursor.getString(0);
            instance.pictureUrl = SqliteDb.getStringOrDefault(cursor, 1, null);
            instance.topFilterRef = cursor.getInt(2);
        }
    };

    private int topFilterRef;

    public EventCategory(long serial) {
        super("event_category", serial);
    }

    public static SqlCursorLoader searchEventCategories(Context context, long topFilterId,
                                                        long parentCategoryId, String eventTypeRef,
                                                        boolean withAll, String joins) {
        String extraWhere = " AND cat." + "show_in_list" + " = 1";

        // Schemas without show_in_list get no filter, so the query never names a missing column.
        if (!SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "event_category",
                "show_in_list")) {
            extraWhere = "";
        }

        return createCategoryLoader(context, topFilterId, parentCategoryId,
                eventTypeRef, withAll, extraWhere, joins, false, true);
    }

    public static String getCategoryValue(long categoryId) {
        return Category.getName("event_category", categoryId);
    }

    public static long getCategoryId(long categoryId) {
        return Category.getParentRef("event_category", categoryId);
    }

    private static SqlCursorLoader createCategoryLoader(Context context, long topFilterId, long parentCategoryId,
                                                        String eventTypeRef, boolean withAll, String extraWhere,
                                                        String joins, boolean withChildren,
                                                        boolean withCount) {

        SqlQuery sqlQuery = buildCategoryQuery(context, topFilterId, parentCategoryId, eventTypeRef,
                withAll, extraWhere, joins, withChildren, withCount);

        return new SqlCursorLoader(context, sqlQuery);
    }

    private static SqlQuery buildCategoryQuery(Context context, long topFilterId, long parentCategoryId,
                                               String eventTypeRef, boolean withAll, String extraWhere,
                                               String joins, boolean withChildren,
                                               boolean withCount) {

        // Without counting, num_events is the constant 0, so the result keeps the same columns.
        String nullCountCol = "0 as num_events,";
        if (withCount) {
            nullCountCol = " count(distinct(links.event)) as num_events,";
        }

        boolean tableEventCategoryTopFilterLinksExist = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "event_category_top_filter_links");
        // A topFilterId of -1 means no top filter. With the link table, a join keeps only linked
        // categories; for example, topFilterId 7 adds top_filter = 7 to the join. Without the
        // table, the check falls back to cat.top_filter_ref below.
        if (topFilterId != -1 && tableEventCategoryTopFilterLinksExist) {
            if (joins == null) {
                joins = "";
            }

            joins += " JOIN event_category_top_filter_links ON " +
                    "event_category_top_filter_links.event_category = cat.serial" +
                    " AND event_category_top_filter_links.top_filter = " + topFilterId;
        }

        String whereTopFilterRef = "";
        if (!tableEventCategoryTopFilterLinksExist && topFilterId != -1) {
            whereTopFilterRef = " AND (cat.top_filter_ref=" + topFilterId + ") ";
        }

        // By default only roots are listed, meaning categories that never appear as a child at
        // depth above 0. With a parent id, ecc rows of depth 1 under that parent keep just its
        // direct children.
        String parentWhere = " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)";
        if (parentCategoryId != -1) {
            parentWhere = " AND ecc.parent_ref=" + parentCategoryId + " AND  ecc.depth = 1 ";
        }

        // The "All" row fills the same seven columns: id -1, the total event count, the localized
        // label with quotes doubled, then fixed values. Its sort value of -1 orders it before
        // categories whose sort value is 0 or more.
        String all = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '" + context.getString(StringRes.all).replace("'", "''") + "' as name, '', -1, 0, ''";

        String typeColumn = "";
        // eventTypeRef is inserted as a raw IN list, so "3,5" gives IN (3,5). It relies on the
        // links2 join, which the main query adds only for a non-empty eventTypeRef, and it limits
        // counted events to those also linked to one of these categories.
        if (!TextUtils.isEmpty(eventTypeRef)) {
            typeColumn = " AND links2.event_category IN (" + eventTypeRef + ") ";
        }

        String childrenCol = " 0";
        String childrenJoin = "";

        if (withChildren) {
            childrenCol = "group_concat(child.serial) as children";
            childrenJoin = " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial ";
        }

        String leftImageColumn = ", ''";
        // An empty string is selected when the column is absent, keeping the column count fixed.
        if (SqliteDb.fieldExistsDefault("event_category", "left_image_url")) {
            leftImageColumn = " , " + "cat.left_image_url";
        }

        // ecc2 goes from the category to its descendants in the closure table, so links collects
        // events of the whole subtree. count(distinct) keeps events reached by several paths from
        // being counted twice. ORDER BY 5 sorts on IFNULL(sort_order, 0), then name.
        String query = "SELECT cat.serial AS _id," +
                nullCountCol +
                " cat.name," +
                " cat.picture_url, IFNULL(cat.sort_order, 0)," + childrenCol + leftImageColumn +
                " FROM event_category AS cat " + childrenJoin +
                " LEFT JOIN " + "event_category_closure" + " AS " + "ecc" + " ON ecc.child_ref = cat.serial " +
                " LEFT JOIN " + "event_category_closure" + " AS " + "ecc2" + " ON ecc2.parent_ref = ecc.child_ref " +
                " LEFT JOIN " + "event_event_category_links" + " AS " + "links" + " ON ecc2.child_ref = links.event_category " +
                (TextUtils.isEmpty(eventTypeRef) ? "" : " LEFT JOIN " + "event_event_category_links" + " AS " + "links2" + " ON links2.event = links.event ") +
                ((joins != null) ? joins : "") +
                " WHERE 1 " + whereTopFilterRef + parentWhere + extraWhere + typeColumn +
                " GROUP BY cat.serial" +
                " ORDER BY 5 ASC, cat.name ASC";

        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.appendSql(withAll ? all + " UNION " + query : query);

        return sqlQuery;
    }

    public String getTextColor() {
        return getFieldValue("text_color");
    }

    @Override
    public String getTableName() {
        return "event_category";
    }

    @Override
    public String getPictureUrl() {
        return getFieldValue("picture_url");
    }

    public String getBackgroundColor() {
        return getFieldValue("background_color");
    }

    @Override
    protected final void loadFields() {
        LOADER.hydrate(this);
    }

    @Override
    public String getTypeCode() {
        return "ec";
    }

}
