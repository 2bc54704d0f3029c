/*
 * Maps rows of the action_links table to ActionLink objects and builds the queries that select
 * those rows for a screen. Every query ends with the fragment from buildFilter. That fragment
 * limits action_type to the lowercase names of the ActionType constants and matches the row's
 * platform, tablet and landscape columns. getProjection checks the table on each call and adds the
 * two access columns only when they exist. The constructor reads them only when the cursor has
 * them, so projection and constructor must keep the same column names, including the _id alias for
 * serial.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;
import app.util.UniqueStringList;

import java.util.EnumSet;
import java.util.Locale;

import net.sqlcipher.database.SQLiteException;

public class ActionLink {

  /**
   * Stored types are matched case-insensitively: the constructor uppercases the column text, and
   * actionTypeList lowercases each name for the SQL IN list, so a row whose type has no constant
   * here is left out of every query.
   */
  public enum ActionType {
    RSS,
    YOUTUBE,
    WEBSITE,
    HTML,
    PDF,
    ABOUTUS,
    BANNER,
    SUBGROUP,
    EMAIL,
    UAINBOX,
    AURASMA,
    GROUPME,
    ROW,
    COLUMN,
    BLANK,
    APP_PREFERENCES,
    RATE_THIS_APP,
    TELL_A_FRIEND,
    SEND_FEEDBACK,
    HTMLTILE
  };

  public String serial;
  public String title;
  public String pictureUrl;
  public ActionType actionType;
  public String actionValue;
  public String pictureSize;
  public String accessRestriction;
  public String accessEffect;

  /**
   * Reads the current row, using the column names that getProjection selects. If a column is
   * missing, or action_type has no matching constant (valueOf throws), the exception is only
   * logged and every field after the failing one stays null; for example, an unknown type leaves
   * actionType, actionValue and pictureSize null while serial, title and pictureUrl are set.
   */
  public ActionLink(Cursor c) {
    try {
      serial = c.getString(c.getColumnIndexOrThrow("_id"));
      title = c.getString(c.getColumnIndexOrThrow("title"));
      pictureUrl = c.getString(c.getColumnIndexOrThrow("picture_url_android"));
      actionType = ActionType.valueOf(c.getString(c.getColumnIndexOrThrow("action_type"))
        .toUpperCase(Locale.ROOT));
      actionValue = c.getString(c.getColumnIndexOrThrow("action_value"));
      pictureSize = c.getString(c.getColumnIndexOrThrow("picture_size"));
    } catch (Exception e) {
      LogUtil.logDebug("ActionLink", "Error in ActionLink constructor");
    }
    // The access columns may be missing from the cursor, therefore check first
    if ((c.getColumnIndex("access_restriction") != -1)
      && (c.getColumnIndex("access_effect") != -1)) {
      // Reached only when both columns exist; if only one is present, both fields stay null.
      accessRestriction = c.getString(c.getColumnIndexOrThrow("access_restriction"));
      accessEffect = c.getString(c.getColumnIndexOrThrow("access_effect"));
    }
  }

  /**
   * Returns the distinct action types used on one navigation page, with the same type and device
   * filter; the caller owns and must close the cursor.
   */
  public static Cursor queryActionTypes(String serial, boolean isTablet,
    boolean isLandscape) {
    String actionTypes = actionTypeList();
    SqlQuery.Builder query = new SqlQuery.Builder();

    query.table("action_links");
    query.distinct(true);
    query.columns(new String[] { "action_type" });
    query.whereWithArgs("navigation_page_ref = ?", serial);

    query.where(buildFilter(actionTypes, isTablet, isLandscape));
    return DatabaseHelper.getDatabase().rawQuery(query.build());
  }

  /**
   * Builds the IN list from every constant in declaration order, such as
   * "'rss','youtube',…,'htmltile'"; a comma goes before each item except the first, which is
   * detected by the builder still being empty.
   */
  private static String actionTypeList() {
    StringBuilder actionTypes = new StringBuilder();

    for (ActionType type : EnumSet.allOf(ActionType.class)) {
      if (!actionTypes.toString().equals("")) {
        actionTypes.append(",");
      }
      actionTypes.append("'");
      actionTypes.append(type.name().toLowerCase(Locale.ROOT));
      actionTypes.append("'");
    }
    return actionTypes.toString();
  }

  /**
   * Returns the children of one parent link ordered by sort_order, then serial. Only parentRef is
   * bound; the filter's values are written into the SQL as literals.
   */
  public static Cursor queryByParent(Context context, String parentRef, boolean isTablet,
    boolean isLandscape) {
    String actionTypes = actionTypeList();
    return DatabaseHelper.getDatabase().rawQuery("SELECT " + getProjection().join()
      + " FROM action_links WHERE parent_ref = ?"
      + buildFilter(actionTypes, isTablet, isLandscape)
      + " ORDER BY sort_order, serial", new String[] { parentRef });
  }

  public static SqlCursorLoader createLoader(Context context, String actionSectionRef,
    String parentRef, String navigationPageRef, boolean isTablet, boolean isLandscape) {

    SqlQuery sqlQuery = buildQuery(context, actionSectionRef, parentRef, navigationPageRef,
      isTablet, isLandscape);

    return new SqlCursorLoader(context, sqlQuery, DatabaseHelper.getDatabase()
      .getDatabase());
  }

  /**
   * Each reference matches when the row's column equals it or is NULL, and navigation_page_ref
   * also matches 0, so a row with no section, parent or page applies everywhere. For example, a
   * row with section NULL, parent 5 and page 0 is returned for parentRef "5" whatever the section
   * and page. Each addArg follows its placeholder, so the arguments bind in order.
   */
  private static SqlQuery buildQuery(Context context, String actionSectionRef,
    String parentRef, String navigationPageRef, boolean isTablet, boolean isLandscape) {
    String actionTypes = actionTypeList();

    SqlQuery sqlQuery = new SqlQuery();

    sqlQuery.appendSql("SELECT ");
    sqlQuery.appendSql(getProjection().join());
    sqlQuery.appendSql(" FROM action_links");
    sqlQuery.appendSql(" WHERE (action_sections_ref IS NULL OR action_sections_ref = ?)");
    sqlQuery.addArg(actionSectionRef);
    sqlQuery.appendSql(" AND (parent_ref IS NULL OR parent_ref = ?)");
    sqlQuery.addArg(parentRef);
    sqlQuery.appendSql(" AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 "
      + "OR navigation_page_ref = ?)");
    sqlQuery.addArg(navigationPageRef);
    sqlQuery.appendSql(buildFilter(actionTypes, isTablet, isLandscape));
    sqlQuery.appendSql(" ORDER BY sort_order, serial");
    return sqlQuery;
  }

  /**
   * Starts with the six base columns and switches to eight when a SELECT * on action_links exposes
   * both access columns. A null database or any error leaves the base list. The cursor is closed
   * in finally on every path.
   */
  private static UniqueStringList getProjection() {
    UniqueStringList col = new UniqueStringList("serial as _id", "title",
      "picture_url_android", "action_type", "action_value", "picture_size");
    Cursor c = null;
    try {
      SqliteDb db = DatabaseHelper.getDatabase();
      if (db != null) {

        c = db.rawQuery("SELECT * FROM action_links");
        // The access columns may be missing from the table, therefore check first
        if ((c != null) && (c.getColumnIndexOrThrow("access_restriction") != -1)
          && (c.getColumnIndexOrThrow("access_effect") != -1)) {
          col = new UniqueStringList("serial as _id", "title",
            "picture_url_android", "action_type", "action_value", "picture_size",
            "access_restriction", "access_effect");
        }
      }
    } catch (SQLiteException e) {
      LogUtil.logDebug("ActionLink", "getProjection" + e.getMessage());
    } catch (Exception e) {
      LogUtil.logDebug("ActionLink", "Error in getProjection");
    } finally {
      DbUtils.closeCursor(c);
    }
    return col;
  }

  /**
   * Lists the distinct sections used by links under a parent. The LEFT JOIN means name is null for
   * a section with no action_sections row. Passing "-1" as navigationPageRef drops the page
   * condition.
   */
  public static Cursor querySections(String parentRef, String navigationPageRef,
    boolean isTablet, boolean isLandscape) {

    SqlQuery query = new SqlQuery();

    query.appendSql("SELECT DISTINCT action_sections_ref, name");
    query.appendSql(" FROM action_links a");
    query.appendSql(" LEFT JOIN action_sections s ON s.serial = a.action_sections_ref");
    query.appendSql(" WHERE parent_ref = ? ");
    query.addArg(parentRef);

    if (!TextUtils.equals(navigationPageRef, "-1")) {
      query.appendSql(" AND navigation_page_ref = ?");
      query.addArg(navigationPageRef);
    }

    query.appendSql(" AND action_sections_ref IS NOT NULL");
    query.appendSql(buildFilter(actionTypeList(), isTablet, isLandscape));
    query.appendSql(" ORDER BY s.sort_order, s.serial");

    return DatabaseHelper.getDatabase().rawQuery(query);
  }

  /**
   * Returns a fragment that starts with " AND", so it must follow an existing condition. NULL or
   * empty platform, tablet and landscape values match any device. For example, isTablet true and
   * isLandscape false keeps rows whose tablet is '1', NULL or '' and whose landscape is '0', NULL
   * or ''.
   */
  private static String buildFilter(String actionTypes, boolean isTablet,
    boolean isLandscape) {
    return " AND action_type IN (" + actionTypes
      + ") AND (platform = 'android' OR platform = 'all' OR platform IS NULL"
      + " OR platform = '')" + " AND (tablet = '"
      + (isTablet ? "1" : "0") + "' OR tablet IS NULL OR tablet = '')"
      + " AND (landscape = '" + (isLandscape ? "1" : "0")
      + "' OR landscape IS NULL OR landscape = '')";
  }
}
