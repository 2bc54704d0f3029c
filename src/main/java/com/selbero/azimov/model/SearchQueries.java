/*
 * Builds ranked searches over events, event types and venues. Each public method sets its own
 * projection, joins and filters, then calls buildSearchQuery. That method wraps the table in a
 * subquery that scores rows by how the search text matches their name and search columns, then
 * orders by that score. It applies an optional configured limit and returns a SqlCursorLoader with
 * the text bound as eight LIKE patterns.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.social.types.VisibilityState;
import app.util.AndroidUtils;
import app.util.MathUtil;
import app.util.SqlCursorLoader;
import app.util.SqliteDb;

/**
 * SQL queries for searching
 *
 */
public class SearchQueries {

    public static SqlCursorLoader searchEvents(Context context, String searchText, long eventYearRef, String categoryGroup) {
        String projection = Event.getProjection().getColumns();

        // The Allowed table is optional. When present, its allowed column is selected and joined
        // by serial with type 'event'. Rows marked invisible are then dropped, while events with
        // no Allowed row are kept.
        boolean isAllowedSupportedTable = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "Allowed");
        if (isAllowedSupportedTable) {
            projection += (", " + "allowed");
        }

        String joins = "";
        String extraWhere = "";

        joins += " LEFT JOIN venue ON event.venue = venue.serial";
        joins += " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";

        // A plain JOIN here drops events with no category link from the results.
        if (AppConfig.isEnableCategoryColorInSchedule()) {
            joins += " JOIN event_event_category_links AS main_event_event_category_links";
            joins += " ON main_event_event_category_links.event = event.serial";
            joins += " LEFT JOIN event_category AS main_event_category"
                    + " ON main_event_category.serial = main_event_event_category_links.event_category";
        }

        if (isAllowedSupportedTable) {
            joins += " LEFT JOIN " + "Allowed" + " ON " + "id = event.serial AND type = 'event'";
        }

        if (!TextUtils.isEmpty(categoryGroup)) {
            String linkTable = "event_event_category_links";
            String joinToTableCategory = "event_category.serial=" + linkTable + "." + "event_category";
            joins += (" LEFT JOIN " + linkTable + " ON event.serial=" + linkTable + "." + "event");
            joins += (" LEFT JOIN event_category ON " + joinToTableCategory);

            // Quotes are doubled so the group name stays inside the SQL literal
            String escapedGroup = categoryGroup.replace("'", "''");
            // The header group also matches links with no group name; any other group must match
            // exactly.
            if (categoryGroup.equals(SemanticsStrings.searchEventHeaderM())) {
                extraWhere += " AND (" + linkTable + "." + "group_name" + " IS NULL";
                extraWhere += (" OR " + linkTable + "." + "group_name" + " = '" + escapedGroup + "')");
            } else {
                extraWhere += " AND " + linkTable + "." + "group_name" + " = '" + escapedGroup + "'";
            }
        }

        if (isAllowedSupportedTable) {
            extraWhere += " AND (" + "allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)";
        }

        if (AppConfig.isSearchFilterShowWhatson()) {
            extraWhere += " AND event.show_whatson = 1";
        }

        return buildSearchQuery(context, "event", searchText, projection, joins, extraWhere, "event.serial", ",event.time_start");
    }

    private static SqlCursorLoader buildSearchQuery(Context context, String table, String searchText,
                                             String projection, String joins,
                                             String extraWhere, String groupBy, String extraOrderBy) {
        // 0=1 matches nothing, so empty text gives a loader with no rows instead of every row.
        if (TextUtils.isEmpty(searchText)) {
            return new SqlCursorLoader(context, DatabaseHelper.getDatabase().getDatabase(), table, new String[]{"serial AS _id"}, "0=1", null, "name");
        }

        String extraLike = "";
        String extraOr = "";

        // Multi-word input adds per-word scoring and matching. Each word longer than one character
        // adds 25 when the name contains it and lets rows containing it pass the filter. Example:
        // "jazz night" adds LIKE('%JAZZ%',name)*25 and OR (name LIKE '%jazz%') for each word. %S
        // upper-cases the word, which SQLite's LIKE ignores for ASCII letters.
        String[] searchWords = searchText.replaceAll("'", "''").split(" ");
        if (searchWords.length > 1) {
            for (String word : searchWords) {
                if (word.length() > 1) {
                    extraLike += String.format("LIKE('%%%S%%',name) *25 + ", word);
                    extraOr += String.format(" OR (name LIKE '%%%s%%')", word);
                }
            }
        }

        String fields = "";
        if (!TextUtils.isEmpty(projection)) {
            fields = projection + ",";
        }
        String groupby = "";
        if (!TextUtils.isEmpty(groupBy)) {
            groupby = " GROUP BY " + groupBy;
        }

        // Each row's score is a sum of weighted LIKE matches on name, one per bound pattern, plus
        // 50 for a hit in the search column, and several can hold at once. Example: "jazz" against
        // the name "Jazz" scores 300 exact + 75 prefix + 50 suffix + 25 contains = 450. The
        // subquery is aliased back to the table name, so joins and filters written against that
        // table still resolve.
        String query = "SELECT  " + fields + "bonus" +
                " FROM ( SELECT *, " +
                "   LIKE(?1, name) * 300 + " +
                "   LIKE(?2, name) * 140 + " +
                "   LIKE(?3, name) * 120 + " +
                "   LIKE(?4, name) * 80 + " +
                "   LIKE(?5, name) * 75 + " +
                "   LIKE(?6, name) * 50 + " +
                "   LIKE(?7, name) * 25 + " +
                "   LIKE(?8, IFNULL(search,'')) * 50 +" +
                extraLike +
                " 0 AS bonus " +
                " FROM " + table +
                " WHERE ((name LIKE ?7) " +
                "   OR (search LIKE ?7) " + extraOr + " ) ) AS " + table +
                " " + (TextUtils.isEmpty(joins) ? "" : joins) + " WHERE 1 " + (TextUtils.isEmpty(extraWhere) ? "" : extraWhere) + groupby +
                " ORDER BY bonus DESC," +
                " " + table + ".name" + " COLLATE NOCASE ASC" + extraOrderBy;

        // A limit applies only when the setting parses to 0 or more, so "50" gives LIMIT 50. Text
        // that fails to parse yields -1 and no limit.
        String limitString = AppConfig.searchResultsLimit();
        if (AndroidUtils.hasText(limitString)) {
            int limit = MathUtil.parseInt(limitString, -1);
            if (limit > -1) {
                query += " LIMIT " + limit;
            }
        }

        // The eight arguments bind in order to ?1 through ?8.
        return new SqlCursorLoader(context, DatabaseHelper.getDatabase().getDatabase(),
                query, new String[]{
                searchText, // exact match
                searchText + " %", //first word
                "% " + searchText + " %", //word in the middle
                "% " + searchText, //last word
                searchText + "%", //like at the beginning
                "%" + searchText, //like at the end
                "%" + searchText + "%", //like
                "%" + searchText + "%" //like on the search column
        }
        );
    }


    public static SqlCursorLoader searchEventTypes(Context context,
                                                   String searchText,
                                                   long eventYearRef,
                                                   String categoryGroup,
                                                   String[] excludeSocialTypes) {

        String projection = EventType.projection.getColumns();

        String table_index = "event_type";

        // Joins and filters start from the configured extras, and the category link joins are
        // appended to them.
        String joins = AppConfig.searchIndexExtraJoin();

        String extraWhereIndex = AppConfig.searchIndexExtraWhere();

        String indexCategoryLinks = "event_type_event_type_category_links";
        String joinIndexCategoryLinks = "event_type_category.serial="
                + indexCategoryLinks + "." + "event_type_category";

        joins += " LEFT JOIN " + indexCategoryLinks + " ON event_type.serial=" + indexCategoryLinks + "." + "event_type";
        joins += " LEFT JOIN event_type_category ON " + joinIndexCategoryLinks;


        if (!TextUtils.isEmpty(categoryGroup)) {
            // Quotes are doubled so the group name stays inside the SQL literal
            String escapedGroup = categoryGroup.replace("'", "''");
            if (categoryGroup.equals(SemanticsStrings.searchIndexHeaderM())) {
                extraWhereIndex += " AND (" + indexCategoryLinks + "." + "group_name" + " IS NULL";
                extraWhereIndex += (" OR " + indexCategoryLinks + "." + "group_name" + " = '" + escapedGroup + "')");
            } else {
                extraWhereIndex += " AND " + indexCategoryLinks + "." + "group_name" + " = '" + escapedGroup + "'";
            }
        }
        // Hide the excluded display types
        if (excludeSocialTypes != null && excludeSocialTypes.length > 0) {
            // Example: types {"a","b"} give NOT IN ('a','b').
            extraWhereIndex += " AND "
                    + "event_type.details_display_type"
                    + " NOT IN ('"
                    + TextUtils.join("','", excludeSocialTypes)
                    + "')";
        }

        return buildSearchQuery(context, table_index, searchText, projection, joins, extraWhereIndex, "event_type.serial", "");
    }

    /**
     * Same as the filtered search, with the show_whatson filter allowed.
     */
    public static SqlCursorLoader searchVenues(Context context, String joins, String extraColumns, String searchText) {
        return searchVenuesFiltered(context, joins, extraColumns, searchText, true);
    }

    public static SqlCursorLoader searchVenuesFiltered(Context context,
                                                       String joins,
                                                       String extraColumns,
                                                       String searchText,
                                                       boolean whatsOnEnabled) {

        String extraWhere = "";
        String projection;
        if (!TextUtils.isEmpty(extraColumns)) {
            projection = "venue.serial as _id," + extraColumns;
        } else {
            projection = "venue.serial as _id";
        }

        // show_whatson is filtered only when the config flag, the caller's flag and the column all
        // agree.
        if (AppConfig.isSearchFilterShowWhatson() && whatsOnEnabled &&
                SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "venue", "show_whatson")) {
            extraWhere += " AND show_whatson = 1";
        }
        // Venues pass no group-by, so buildSearchQuery adds no GROUP BY.
        return buildSearchQuery(context, "venue", searchText, projection, joins, extraWhere, null, "");
	}

}
