/*
 * Represents one event_type row and builds the SQL for lists around it: event types under a
 * category, child types, linked events, sponsors and group names. A shared static projection is
 * built lazily by initProjection, with extra computed columns chosen by AppConfig flags, and is
 * reused by createEventLoader and createChildTypesLoader. Detail fields load on demand through
 * loadFields, which builds one static ObjectHydrator and fills this object from it. Most
 * per-instance queries bind getVersion() as the event type key, and favorite handling is passed to
 * IndexFavoritesDao.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.IndexFavoritesDao;
import app.social.types.VisibilityState;
import app.util.ArrayUtils;
import app.util.LogUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;
import app.util.UniqueStringList;

import com.selbero.azimov.Controller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sqlcipher.SQLException;

public class EventType extends ContentItem {

  /**
   * Null until eventProjection first runs. After that the same list object is reused, so columns
   * added to it stay for later callers.
   */
  public static UniqueStringList projection = null;

  /**
   * Built once by initDetailQuery and shared by all instances.
   */
  private static ObjectHydrator detailQuery;
  private int topFilterRef;

  public EventType(long serial) {
    super(serial, "event_type");
  }

  /**
   * Builds the shared projection on first use, then adds the top right image column when the table
   * has it. The returned list is the shared list itself, so that addition also reaches
   * createChildTypesLoader.
   */
  public static UniqueStringList eventProjection() {
    if (projection == null) {
      initProjection();
    }
    UniqueStringList list = projection;
    // Adds the top right image field to the projection when the table has it
    if (SqliteDb.fieldExistsDefault("event_type", "event_type.top_right_image_url")) {
      list.add("event_type.top_right_image_url");
    }
    return list;
  }

  /**
   * Get the serial of an event type by name
   *
   * @param name The name to search for
   */
  public static long getSerialByName(String name) {
    return DataObject.findSerial("event_type", name);
  }

  /**
   * Rows with no group_name are shown under the localized substitute, which is bound as a query
   * argument. Returns null, not an empty array, when there are no rows or on error.
   */
  public static String[] getGroupNames() {
    // The cursor is closed in finally on every path, including the early return.
    Cursor cursor = null;
    try {
      String groupNameSubstitute = SemanticsStrings.searchIndexHeaderM();
      // Grouping on the raw group_name puts every NULL name into one row that shows the
      // substitute. For example, names "A", "A" and NULL give two entries: "A" and the substitute.
      final String sql = "SELECT IFNULL(etetcl.group_name, ?) "
        + "FROM event_type et "
        + "JOIN event_type_event_type_category_links etetcl "
        + "ON etetcl.event_type = et.serial "
        + "JOIN event_type_category etc "
        + "ON etc.serial = etetcl.event_type_category "
        + "GROUP BY etetcl.group_name "
        + "ORDER BY etc.sort_order, etetcl.group_name";

      cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[] { groupNameSubstitute });

      if (cursor != null && cursor.getCount() > 0) {
        int i = 0;
        // Sized from getCount and filled in cursor order.
        String[] result = new String[cursor.getCount()];

        while (cursor.moveToNext()) {
          result[i] = cursor.getString(0);
          i++;
        }

        return result;
      }
    } catch (Throwable e) {
      LogUtil.logWarning("Index.groupNames()", e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return null;
  }

  /**
   * Builds the list of event types for a category. The columns are event_type columns used for
   * ORDER BY. With subcategory headers, subCatSerial -1 means all categories and topFilterSerial
   * -1 means no top-filter limit. Without headers, the closure table matches the category and
   * every category beneath it.
   */
  public static SqlCursorLoader createEventLoader(Context context,
    long subCatSerial, long topFilterSerial, boolean isHierarchical, String... columns) {
    SqlQuery sqlQuery = new SqlQuery();
    // Build the query
    sqlQuery.appendSql("SELECT DISTINCT " + eventProjection().join() + " FROM event_type");
    if (AppConfig.isSubcategoryListHeadersEnabled()) {
      // Subcategory headers enabled
      if (subCatSerial == -1) {
        // All subcategories
        sqlQuery
          .appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        sqlQuery
          .appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
      } else {
        // Specific subcategory
        sqlQuery
          .appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=?");
        // Match subitems
        int limit = isHierarchical ? AppConfig.indexCategoriesLevels() : 0;
        for (int i = 0; i < limit; i++) {
          sqlQuery.appendSql(" LEFT JOIN event_type_category AS event_type_category_" + i
            + " ON event_type_category_" + i + ".parent_ref=");
          if (i == 0) {
            sqlQuery.appendSql("event_type_category.serial");
          } else {
            sqlQuery.appendSql("event_type_category_" + (i - 1) + ".serial");
          }
        }
        sqlQuery.appendSql(" JOIN event_type_event_type_category_links ON "
          + "event_type.serial=event_type_event_type_category_links.event_type AND ("
          + "event_type_event_type_category_links.event_type_category=event_type_category.serial");
        for (int i = 0; i < limit; i++) {
          sqlQuery.appendSql(" OR event_type_event_type_category_links.event_type_category=event_type_category_"
            + i + ".serial");
        }
        sqlQuery.appendSql(")");
        // Binds the single ? in the first LEFT JOIN; it is the first argument added, which matches
        // the placeholder order, and the top filter argument follows it.
        sqlQuery.addArg(String.valueOf(subCatSerial));
      }
      // An always-true condition, so the optional clauses can each start with AND.
      sqlQuery.appendSql(" WHERE 1");
      if (topFilterSerial != -1) {
        sqlQuery.appendSql(" AND event_type.top_filter_ref = ?");
        sqlQuery.addArg(String.valueOf(topFilterSerial));
      }
    } else {
      // Subcategory headers disabled
      sqlQuery.appendSql(" JOIN event_type_event_type_category_links ON event_type.serial="
          + "event_type_event_type_category_links.event_type"
          + " JOIN event_type_category_closure ON event_type_event_type_category_links.event_type_category="
          + "event_type_category_closure.child_ref");
      sqlQuery.appendSql(" WHERE event_type_category_closure.parent_ref = ?");
      sqlQuery.addArg(String.valueOf(subCatSerial));
    }

    sqlQuery.appendSql(" GROUP BY event_type.serial");
    sqlQuery.appendSql(ArrayUtils.join(" ORDER BY", " event_type.", ",", "", columns));
    return new SqlCursorLoader(context, sqlQuery);
  }

  /**
   * Runs only once per process. fill maps columns by position, so the SELECT must keep the order
   * name, picture_url, top_filter_ref, favoritable expression; the fourth value sets active only
   * when it equals 1.
   */
  private void initDetailQuery() {
    if (detailQuery != null) {
      return;
    }
    String query = "SELECT et.name, et.picture_url, et.top_filter_ref, " +
        SqliteDb.fieldOrAlias("event_type", "favoritable", "1",
            "et.favoritable") +
        " FROM event_type AS et WHERE et.serial = ?1";
    detailQuery =
        new ObjectHydrator(query) {

          @Override
          protected void fill(DataObject object, Cursor cursor)
              throws SQLException {
            EventType eventType = (EventType) object;

            eventType.name = cursor.getString(0);
            eventType.pictureUrl = SqliteDb
                .getStringOrDefault(cursor, 1, null);
            eventType.topFilterRef = cursor.getInt(2);
            eventType.active = cursor.getInt(3) == 1;
          }
        };
  }

  /**
   * Built once from AppConfig flags, so flag changes after the first build do not change it.
   * group_name is aliased with a double underscore so it does not clash with other name columns.
   */
  private static void initProjection() {
    projection = new UniqueStringList("event_type.serial _id",
        "event_type.name", "event_type.name_index",
        "event_type.sort_order",
        "event_type.subtitle",
        "event_type.picture_url",
        "event_type.display_style",
        "event_type.details_display_type",
        "event_type_event_type_category_links.group_name AS "
        + "event_type_event_type_category_links__group_name");

    if (AppConfig.isSubcategoryListHeadersEnabled()) {
      // A correlated subquery on the outer event_type.serial; a type linked to the categories
      // "Music" and "Art" yields "Music, Art".
      projection.add("(SELECT GROUP_CONCAT(event_type_category.name, ', ')" +
          " FROM event_type et" +
          " LEFT JOIN event_type_category" +
          " ON event_type_category.serial = event_type_event_type_category_links.event_type_category" +
          " JOIN event_type_event_type_category_links" +
          " ON et.serial = event_type_event_type_category_links.event_type" +
          " WHERE et.serial = event_type.serial" +
          ") event_type_category__name");
    }

    // Number of events linked to each event type
    if (AppConfig.isShowIndexRowSubtitle2() && AppConfig.isIndexShowEventCount()) {
      projection.add("(SELECT COUNT(*)" +
        " FROM event_event_type_links" +
        " WHERE event_type=event_type.serial)" +
        " AS 'event_type.event_count'");
    }
  }

  /**
   * Returns null when no row matches.
   */
  public static String getOriginalSerial(final long serial) {
    return DataObject.getStringOr("SELECT original_serial FROM event_type" +
      " WHERE serial = '" + serial + "'", null);
  }

  public SqlCursorLoader createChildTypesLoader(Context context) {
    return createChildTypesLoader(context, false);
  }

  public SqlCursorLoader createGroupedChildTypesLoader(Context context) {
    return createChildTypesLoader(context, true);
  }

  /**
   * Returns null when the sponsor link table does not exist, so callers must check for null; ?1
   * binds getVersion().
   */
  public SqlCursorLoader createSponsorLoader(Context context) {
    if (SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "sponsor_event_type_links")) {
      return new SqlCursorLoader(context, DatabaseHelper.getDatabase().getDatabase(),
          "SELECT DISTINCT link.sponsor as _id"
              + ", sponsor.title"
              + ", sponsor.logo_url"
              + ", sponsor.visit_url "
              + " FROM sponsor_event_type_links"
              + " as link"
              + " JOIN sponsor"
              + " ON link.sponsor = sponsor.serial "
              + " WHERE link.event_type = ?1",
          new String[]{String.valueOf(getVersion())});
    }
    return null;
  }

  public int getVenueRef() {
    // -1 is the fallback passed when the field has no value.
    return getIntegerField("venue_ref", -1);
  }

  @Override
  public boolean isFavorite() {
    return IndexFavoritesDao.isFavorite(Controller.getAppContext(), serial);
  }

  @Override
  public int getLayoutResource(Context context, int childCount) {
    return IndexFavoritesDao.cycleFavoriteState(context, this, childCount);
  }

  /**
   * An "event" token is resolved from the first event of this type. Any text stored for tokenKey
   * in the map is removed by replaceAll, which treats it as a regular expression, and the result
   * is URL-encoded as UTF-8 when requested. Other types, or no event (serial 0 or less), go to the
   * superclass.
   */
  @Override
  protected String parseRelatedMatch(String url, Map<String, String> tokenMatchMap,
      String token, String tokenKey, String type, String field, boolean escapeSpecialCharacters) {
    if (type.equals("event")) {
      long eventSerial = getFirstEventSerial();
      if (eventSerial > 0) {
        Event event = new Event(eventSerial);
        String replaceWith = event.getFieldValue(field);
        if (tokenMatchMap != null) {
          String match = tokenMatchMap.get(tokenKey);
          if (!TextUtils.isEmpty(match)) {
            replaceWith = replaceWith.replaceAll(match, "");
          }
        }
        if (escapeSpecialCharacters) {
          try {
            replaceWith = URLEncoder.encode(replaceWith, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            LogUtil.logWarningOrError("Index", "parseMatch", e);
          }
        }
        return url.replace(token, replaceWith);
      }
    }
    return super.parseRelatedMatch(url, tokenMatchMap, token, tokenKey,
        type, field, escapeSpecialCharacters);
  }

  @Override
  public String getDescription() {
    return getFieldValue("picture_big_url");
  }

  @Override
  public String getExtraInfo() {
    return "/index";
  }

  /**
   * Starting the view deactivates the favorite, and onStop adds it again.
   */
  @Override
  public void onStart(Context context) {
    IndexFavoritesDao.deactivateFavorite(this);
  }

  @Override
  public void onStop(Context context) {
    IndexFavoritesDao.addFavorite(this);
  }

  @Override
  protected void loadFields() {
    initDetailQuery();
    detailQuery.hydrate(this);
  }

  /**
   * Returns the linked category ids, or null after logging any error.
   */
  @Deprecated
  public Cursor getCategories() {
    try {
      return DatabaseHelper.getDatabase().rawQuery(
          "SELECT DISTINCT event_type_category"
              + " as _id" + " FROM "
              + "event_type_event_type_category_links where event_type"
              + " = ?1",
          new String[]{String.valueOf(getVersion())});
    } catch (Throwable e) {
      LogUtil.logWarning("Index.categories()", e.toString());
    }

    return null;
  }

  /**
   * Selects the events linked to this type in time_start order. When the Allowed table exists, its
   * allowed column is added, and rows marked invisible are dropped, while events with no Allowed
   * row (NULL) are kept.
   */
  public final SqlCursorLoader createEventsLoader(Context context) {
    SqlQuery sqlQuery = new SqlQuery();

    boolean isAllowedTable = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "Allowed");
    String isAllowedField = isAllowedTable ? ", allowed" : "";
    sqlQuery.appendSql("SELECT DISTINCT " + Event.getProjection().join() + isAllowedField + " FROM event");
    sqlQuery.appendSql(" JOIN event_event_type_links ON event_event_type_links.event = event.serial");
    sqlQuery.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
    sqlQuery.appendSql(" LEFT JOIN venue AS main_parent" +
      " ON venue.venue_main_ref = main_parent.serial");
    // Add event category color to schedule
    if (AppConfig.isEnableCategoryColorInSchedule() &&
        SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "event_category", "background_color")) {
      // Without LEFT these are inner joins, which drop events that have no category with a
      // non-empty background_color.
      if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
        sqlQuery.appendSql(" LEFT");
      }
      sqlQuery.appendSql(" JOIN event_event_category_links AS main_event_event_category_links"
        + " ON main_event_event_category_links.event = event.serial");
      if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
        sqlQuery.appendSql(" LEFT");
      }
      sqlQuery.appendSql(" JOIN event_category AS main_event_category"
          + " ON main_event_category.serial = main_event_event_category_links.event_category"
          + " AND main_event_category.background_color<>''");
    }
    if (isAllowedTable) {
      sqlQuery.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
    }
    sqlQuery.appendSql(" WHERE event_event_type_links.event_type = ?");
    if (isAllowedTable) {
      sqlQuery.appendSql(" AND (" + "allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)");
    }

    sqlQuery.appendSql(" GROUP BY event.serial");
    sqlQuery.appendSql(" ORDER BY event.time_start");
    // The only argument, for the single ? in the WHERE clause.
    sqlQuery.addArg(Long.toString(getVersion()));

    return new SqlCursorLoader(context, sqlQuery);
  }

  /**
   * First tries event.event_type directly. A result of 0 or the -1 default falls back to the
   * earliest linked event by time_start; for example, linked events starting at 08:00 and 09:00
   * give the 08:00 one. Returns -1 when neither query finds a row. intValue narrows the value to
   * int.
   */
  public long getFirstEventSerial() {
    final String sql = "SELECT serial FROM event WHERE event_type=" + getVersion();
    Double result = getDoubleOr(sql, -1d);
    // Otherwise use the earliest event linked to this event type
    long serial = result.intValue();
    if (serial == 0 || serial == -1) {
      final String sql2 = "SELECT DISTINCT event.serial FROM event" +
          " JOIN event_event_type_links AS link ON link.event = event.serial" +
          " WHERE link.event_type = " + getVersion() +
          " ORDER BY event.time_start ASC LIMIT 1";
      result = getDoubleOr(sql2, -1d);
      serial = result.intValue();
    }
    return serial;
  }

  /**
   * Returns the first linked category with a non-null background_color, or null when there is none
   * or the query fails.
   */
  public EventTypeCategory getCategoryWithColor(Context context) {
    try {
      final String sql = "SELECT event_type_category.serial" +
          " FROM event_type_category" +
          " JOIN event_type_event_type_category_links" +
          " ON event_type_category = event_type_category.serial" +
          " WHERE event_type = ?1" +
          " AND event_type_category.background_color IS NOT NULL" +
          " LIMIT 1";
      Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
        sql, new String[] { String.valueOf(getVersion()) });
      EventTypeCategory category = null;
      if (cursor.moveToFirst()) {
        category = new EventTypeCategory(cursor.getInt(0));
      }
      cursor.close();
      return category;
    } catch (Throwable e) {
      LogUtil.logWarning("Index.getCategoryWithColor()", e.toString());
    }
    return null;
  }

  /**
   * Reads the static projection directly, so eventProjection or initProjection must have run
   * first. Grouped lists sort by category sort_order, group name and category name before the
   * type's own order, and names compare case-insensitively.
   */
  public SqlCursorLoader createChildTypesLoader(Context context, boolean isGrouped) {
    // Build the query
    SqlQuery sqlQuery = new SqlQuery();
    sqlQuery.appendSql("SELECT DISTINCT " + projection.join() + " FROM event_type");
    sqlQuery.appendSql(" JOIN event_type_event_type_links ON event_type.serial=event_type_event_type_links.event_type_child");
    sqlQuery.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
    sqlQuery.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
    sqlQuery.appendSql(" WHERE event_type_event_type_links.event_type_parent = ? ");
    sqlQuery.appendSql(" GROUP BY event_type.serial");
    sqlQuery.appendSql(" ORDER BY ");
    if (isGrouped) {
      sqlQuery.appendSql("event_type_category.sort_order, "
        + "event_type_event_type_category_links.group_name, "
        + "event_type_category.name, ");
    }
    sqlQuery.appendSql("event_type.sort_order"
      + ", event_type.name_index COLLATE NOCASE"
      + ", event_type.name COLLATE NOCASE");

    sqlQuery.addArg(Long.toString(getVersion()));

    return new SqlCursorLoader(context, sqlQuery);
  }

  @Override
  public String getTableName() {
    return "event_type";
  }

  @Override
  public String getType() {
    return "event_type";
  }

  @Override
  public String getTypeCode() {
    return "et";
  }
}
