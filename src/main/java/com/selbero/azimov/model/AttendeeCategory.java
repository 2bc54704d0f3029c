/*
 * Lists attendee categories and loads a single category's title from the event database.
 * queryCategories builds the list query. It adds a top-filter join, plus a permission filter with
 * its own placeholder binding when Attendee.hasPermissionTables() reports the tables.
 * hasMultipleCategories runs that query synchronously to count rows. Instances get their name
 * lazily through titleLoader unless setTitle has already supplied it.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.core.SyncPrefs;

import app.util.LogUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;

import app.meeting.data.EventDatabase;

import java.util.Collections;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeCategory extends DataObject {

  public AttendeeCategory(long serial){
    super(serial);
  }

  /**
   * Loads the category list on the calling thread through loadInBackground and reports whether
   * more than one row came back. A null loader, from a missing database, gives false, and so does
   * a load failure, which is logged.
   */
  public static boolean hasMultipleCategories(Context context) {
    SqlCursorLoader loader = getAllCategories(context);
    if (loader != null) {
      Cursor cursor = null;
      try {
        cursor = loader.loadInBackground();
      } catch (Exception e) {
        LogUtil.logTraceOrError("AttendeeCategory", "atLeastTwoCategory", e);
      }

      if (cursor != null) {
        boolean result = cursor.getCount() > 1;
        cursor.close();
        return result;
      }
    }

    return false;
  }

  public static SqlCursorLoader getAllCategories(Context context) {
    return queryCategories(context, null);
  }

  /**
   * Only categories linked to at least one attendee are returned, because of the inner join on
   * attendee_category_links. Returns null rather than an empty loader when the event database is
   * absent. Arguments bind in SQL order: top filter, then permissions.
   */
  public static SqlCursorLoader queryCategories(Context context, String topFilter) {
    
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) return null;
    
    SqlQuery query = new SqlQuery();
    query.appendSql("SELECT distinct ac.serial AS _id, ac.title, ac.picture_url FROM attendee_category as ac JOIN attendee_category_links AS acl on category = ac.serial");

    if (!TextUtils.isEmpty(topFilter)) {
      query.appendSql(" JOIN attendee AS a ON acl.attendee = a.serial JOIN attendee_top_filter AS atf ON a.attendee_top_filter_ref = atf.uid AND atf.uid IN ( ? ) COLLATE NOCASE");
      query.addArg(topFilter);
    }

    boolean hasPermissions = Attendee.hasPermissionTables();
    if (hasPermissions) {
      // A second alias of attendee is joined for the permission check, so it does not depend on
      // the top-filter join. A category survives if any linked attendee has no permission row or
      // has a permission the user holds. With no user permissions, one empty-string argument keeps
      // the IN list from being empty.
      query.appendSql(" JOIN attendee AS at ON acl.attendee = at.serial");
      query.appendSql(" LEFT JOIN attendee_permission_links AS apl ON at.serial = apl.attendee ");
      query.appendSql(" LEFT JOIN permission AS p ON p.serial = apl.permission");
    }

    query.appendSql(" WHERE ac.active = 1");
    if (hasPermissions) {
      List<String> perms = SyncPrefs.getUserPermissions();
      String placeholders = bindArgs(query, perms.isEmpty() ? Collections.singletonList("") : perms);
      query.appendSql(" AND (p.permission IN (" + placeholders + ") OR p.permission IS NULL)");
    }
    query.appendSql(" ORDER BY ac.sort_order, ac.title");
    
    return new SqlCursorLoader(context, query, db);
  }

  /**
   * Adds one ? and one String.valueOf argument per value, comma-separated. It must be called at
   * the spot where the placeholders enter the SQL.
   */
  private static String bindArgs(SqlQuery query, Iterable<?> values) {
    StringBuilder placeholders = new StringBuilder();
    for (Object value : values) {
      if (placeholders.length() > 0) {
        placeholders.append(',');
      }
      placeholders.append('?');
      query.addArg(String.valueOf(value));
    }
    return placeholders.toString();
  }

  @Override
  protected SqliteDb getDatabase() {
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return null;
    }
    return new SqliteDb(db);
  }

  /**
   * Equal only to an object of exactly this class with the same serial, so subclasses compare
   * unequal.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if ((other == null) || (AttendeeCategory.class != other.getClass())) {
      return false;
    }
    return this.serial == ((DataObject) other).serial;
  }
  
  private static final DataObject.ObjectHydrator titleLoader =
      new DataObject.ObjectHydrator(
          "SELECT title FROM attendee_category WHERE serial = ?1") {

        @Override
        protected void fill(DataObject dataObject, Cursor cursor) throws SQLException {

          AttendeeCategory ac = (AttendeeCategory) dataObject;

          ac.name = SqliteDb.getStringOrDefault(cursor, 0, null);
        }

        @Override protected SQLiteDatabase getDatabase() {
          return EventDatabase.get();
        }
      };

  @Override
  protected void loadFields() {
    titleLoader.hydrate(this);
  }

  /**
   * Sets name and the loaded flag together, for a title already read elsewhere such as a list row.
   */
  public void setTitle(String title) {
    this.loaded = true;
    this.name = title;
  }

  @Override
  public String toString() {
    return name();
  }

  @Override
  public String getExtraInfo() {
    return "/attendees";
  }

  @Override
  public String getTableName() {
    return "attendee_category";
  }

  @Override
  public String getType() {
    return "attendee_category";
  }
}
