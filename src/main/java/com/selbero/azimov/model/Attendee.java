/*
 * Reads attendees and their extra fields from the event database. When EventDatabase.get() reports
 * no database, the query methods return an empty loader, null, -1 or false instead of querying.
 * The list methods build an SqlQuery by appending SQL text and its bound arguments together in the
 * same order, then hand it to an SqlCursorLoader. When the permission and
 * attendee_permission_links tables exist, these methods add a LEFT JOIN plus a filter on
 * SyncPrefs.getUserPermissions(). Instances load names and picture lazily through detailsLoader.
 * Extension values are looked up in data_extensions, then aux_attendee_data, then the signed-in
 * user's SyncPrefs data.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserSession;
import com.selbero.azimov.Controller;
import com.selbero.azimov.services.AttendeeService;

import app.core.SyncPrefs;

import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;

import app.config.AppConfig;

import app.data2.AttendeeFavorites;
import app.data2.DatabaseManager;

import app.meeting.data.EventDatabase;

import usermodel.UserProfile;
import profile.UserProfiles;

import com.selbero.azimov.services.AuxAttendeeSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendee extends DataObject {

  public static int TYPE_0 = 0;
  public static int TYPE_1 = 1;
  public static int TYPE_2 = 2;
  public static int TYPE_3 = 3;
  public static int TYPE_4 = 4;

  /** Column positions of the attendee list queries (_id, first_name, last_name, picture_url, subtitle). */
  public static final int COLUMN_VERSION_ID = 0;
  public static final int COLUMN_FIRST_NAME = 1;
  public static final int COLUMN_LAST_NAME = 2;
  public static final int COLUMN_PICTURE_URL = 3;
  public static final int COLUMN_TITLE = 4;

  public Attendee(long serial) {
    super(serial);
  }
  
  public static void openAttendee(long serial) {
    ReplaceInfoUtil.refreshModel(new Attendee(serial));
  }

  /**
   * Checks sqlite_master for both the permission and attendee_permission_links tables by rebinding
   * one compiled statement, and returns true only when both exist. A missing database or an
   * SQLiteException counts as no permission tables, so callers then add no permission join or
   * filter.
   */
  public static boolean hasPermissionTables() {
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return false;
    }
    SQLiteStatement statement = null;
    try {
      statement = db.compileStatement("SELECT COUNT(*) FROM sqlite_master WHERE type = \"table\" AND tbl_name = ?");
      statement.bindString(1, "permission");
      int i = statement.simpleQueryForLong() > 0L ? 1 : 0;
      statement.bindString(1, "attendee_permission_links");
      int j = statement.simpleQueryForLong() > 0L ? 1 : 0;
      return (i != 0) && (j != 0);
    } catch (SQLiteException e) {
      return false;
    } finally {
      if (statement != null) {
        statement.close();
      }
    }
  }

  /**
   * Builds a loader for active attendees with non-empty first and last names whose search column
   * contains the term, ranked by a computed bonus and then by last name. The inner SELECT DISTINCT
   * computes bonus over the attendee rows, joined to permissions when present. The outer SELECT
   * keeps the column order of the COLUMN_ constants, with bonus appended.
   */
  public static SqlCursorLoader searchAttendees(Context context, String searchTerm) {
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return SqlCursorLoader.createEmpty(context);
    }
    
    SqlQuery query = new SqlQuery();
    
    // Relevance score: exact and word-boundary matches weigh more than plain substring matches.
    StringBuilder scoreSelect = new StringBuilder();
    List<String> scoreArgs = new ArrayList<String>();
    
    // SQLite's LIKE(X, Y) means Y LIKE X and yields 1 or 0, so each pattern adds its weight when
    // search matches it. For the term ann and search equal to ann, the whole-value, ann%, %ann and
    // %ann% patterns match: 300 + 75 + 50 + 25 = 450. For search ann lee, the ann %, ann% and
    // %ann% patterns match: 140 + 75 + 25 = 240.
    scoreSelect.append(" LIKE(?, search) * 300 + \n LIKE(?, search) * 140 + \n LIKE(?, search) * 120 + \n LIKE(?, search) * 80 + \n LIKE(?, search) * 75 + \n LIKE(?, search) * 50 + \n LIKE(?, search) * 25 ");
    scoreArgs.add(searchTerm);
    scoreArgs.add(searchTerm + " %");
    scoreArgs.add("% " + searchTerm + " %");
    scoreArgs.add("% " + searchTerm);
    scoreArgs.add(searchTerm + "%");
    scoreArgs.add("%" + searchTerm);
    scoreArgs.add("%" + searchTerm + "%");
    
    StringBuilder where = new StringBuilder();
    List<String> whereArgs = new ArrayList<String>();
    where.append("search LIKE ? \n");
    whereArgs.add("%" + searchTerm + "%");
    
    // For a term containing whitespace, each non-empty word adds 25 to bonus when search contains
    // it, and widens the WHERE with an OR, so ann lee also finds rows containing only lee.
    // Consecutive spaces produce empty words, which are skipped.
    Pattern spacePattern = Pattern.compile("\\s");
    if (spacePattern.matcher(searchTerm).find()) {
      String[] words = searchTerm.split("\\s");
      int i = 0;
      int length = words.length;
      while (i < length) {
        String word = words[i];
        if (!word.isEmpty()) {
          scoreSelect.append(" + LIKE(?, search) * 25");
          scoreArgs.add("%" + word + "%");
          where.append(" OR search LIKE ? \n");
          whereArgs.add("%" + word + "%");
        }
        i++;
      }
    }
    
    // Arguments bind by position. The score arguments go first because the bonus expression
    // precedes the WHERE clause, and the arguments added later by permissionFilter follow both.
    for (String arg : scoreArgs) {
      query.addArg(arg);
    }
    for (String arg : whereArgs) {
      query.addArg(arg);
    }
    
    String permissionClauses = "";
    String joinClause = "";
    if (hasPermissionTables()) {
      permissionClauses = permissionFilter(query);
      joinClause = " LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN permission AS p ON p.serial = apl.permission";
    }
    
    // The bracket opening the inner subquery is left open here and closed after the optional
    // LIMIT, so the limit caps the ranked inner rows.
    String baseQuery =
        "SELECT serial AS _id, first_name, last_name, picture_url, subtitle, bonus FROM (SELECT DISTINCT *, " +
        scoreSelect.toString() + " + 0 AS bonus  FROM  attendee AS a" + joinClause +
        " WHERE a.active = 1 AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> ''  AND (" +
        where.toString() + ")" +
        permissionClauses +
        " ORDER BY bonus desc, last_name asc";
    
    // A configured limit such as 50 yields LIMIT 50, and 0 yields no rows. An absent setting keeps
    // -1, and any negative value adds no LIMIT at all.
    int limit = -1;
    String limitStr = AppConfig.searchResultsLimit();
    if (AndroidUtils.hasText(limitStr)) {
      limit = MathUtil.parseInt(limitStr, -1);
    }
    
    String finalQuery = baseQuery;
    if (limit > -1) {
      finalQuery = baseQuery + " LIMIT " + limit;
    }
    finalQuery = finalQuery + ")";
    
    query.appendSql(finalQuery);
    LogUtil.logVerbose("Attendee", "Search: " + finalQuery);
    
    return new SqlCursorLoader(context, query, db);
  }

  /**
   * Adds one positional argument per value, converted with String.valueOf, and returns matching
   * comma-separated placeholders, for example ?,?,? for three values. It must be called exactly
   * where the returned text is placed in the SQL so the argument order lines up. An empty iterable
   * returns an empty string.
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

  /**
   * Keeps a joined row when its permission is one the user holds, or when the LEFT JOIN found no
   * permission row. With no user permissions, a single empty-string argument is bound, so the IN
   * list is never empty and only rows without a permission pass.
   */
  private static String permissionFilter(SqlQuery query) {
    List<String> perms = SyncPrefs.getUserPermissions();
    String placeholders = bindArgs(query, perms.isEmpty() ? Collections.singletonList("") : perms);
    return " AND (p.permission IN (" + placeholders + ") OR p.permission IS NULL)";
  }

  /**
   * Turns a comma-separated serial list such as "12, 34,,56" into 12, 34 and 56, trimming each
   * item and dropping empty ones.
   */
  private static List<String> splitList(String list) {
    List<String> items = new ArrayList<String>();
    for (String item : list.split(",")) {
      item = item.trim();
      if (!item.isEmpty()) {
        items.add(item);
      }
    }
    return items;
  }

  public static SqlCursorLoader getAttendeesByCategory(Context context, long categorySerial,
      String topFilter) {
    return queryAttendees(context, categorySerial, (String) null, topFilter);
  }

  /**
   * Lists active attendees with non-empty names, ordered case-insensitively by sort_order. A
   * categorySerial of -1 means no category join, and a null additionalSelectedSerials means no
   * serial filter. Each clause appends its SQL and arguments together so positional binding stays
   * in step: category, top filter, serials, then permissions.
   */
  public static SqlCursorLoader queryAttendees(Context context, long categorySerial,
      String additionalSelectedSerials, String topFilter) {
    
    SQLiteDatabase dbHelper = EventDatabase.get();
    if (dbHelper == null) {
      return SqlCursorLoader.createEmpty(context);
    }
    
    SqlQuery query = new SqlQuery();
    query.appendSql("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle FROM attendee a ");

    if (categorySerial != -1) {
      query.appendSql(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
      query.addArg(Long.toString(categorySerial));
    }
    
    // The whole topFilter string is bound to one placeholder, so a comma list is compared as a
    // single uid value.
    if (!TextUtils.isEmpty(topFilter)) {
      query.appendSql(" JOIN attendee_top_filter atf ON atf.uid = a.attendee_top_filter_ref AND atf.uid IN ( ? )");
      query.addArg(topFilter);
    }
    
    boolean hasPermissions = hasPermissionTables();
    if (hasPermissions) {
      query.appendSql(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN permission AS p ON p.serial = apl.permission");
    }
    
    query.appendSql(" WHERE a.active = 1");
    query.appendSql(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");
    
    // An empty or comma-only list leaves an IN clause with no placeholders.
    if (additionalSelectedSerials != null) {
      query.appendSql(" AND a.serial IN (" + bindArgs(query, splitList(additionalSelectedSerials)) + ")");
    }
    
    if (hasPermissions) {
      query.appendSql(permissionFilter(query));
    }
    
    query.appendSql(" ORDER BY a.sort_order COLLATE NOCASE");
    
    return new SqlCursorLoader(context, query, dbHelper);
  }

  /**
   * Passing -1 and null drops the category and top-filter joins, leaving only the serial list as a
   * filter.
   */
  public static SqlCursorLoader getAttendeesBySerials(Context context, String serials) {
    return queryAttendees(context, -1L, serials, null);
  }

  public static SqlCursorLoader getAttendeesByDisplayTypes(Context context,
      String serials, String[] displayTypes) {
    return queryAttendeesByDisplayTypes(context, -1L, serials, displayTypes);
  }

  /**
   * Works like queryAttendees without the top filter, plus a filter on details_display_type.
   * displayTypes must not be null, and an empty array skips that filter. Argument order follows
   * the SQL: category, display types, serials, permissions.
   */
  public static SqlCursorLoader queryAttendeesByDisplayTypes(Context context, long categorySerial,
      String additionalSelectedSerials, String[] displayTypes) {
    
    SQLiteDatabase dbHelper = EventDatabase.get();
    if (dbHelper == null) {
      return SqlCursorLoader.createEmpty(context);
    }
    
    SqlQuery query = new SqlQuery();
    query.appendSql("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle FROM attendee a ");

    if (categorySerial != -1) {
      query.appendSql(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
      query.addArg(Long.toString(categorySerial));
    }
    
    boolean hasPermissions = hasPermissionTables();
    if (hasPermissions) {
      query.appendSql(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN permission AS p ON p.serial = apl.permission");
    }
    
    query.appendSql(" WHERE a.active = 1");
    query.appendSql(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");
    
    if (displayTypes.length >0) {
      query.appendSql(" AND a.details_display_type IN (" + bindArgs(query, Arrays.asList(displayTypes)) + ")");
    }
    
    if (additionalSelectedSerials != null) {
      query.appendSql(" AND a.serial IN (" + bindArgs(query, splitList(additionalSelectedSerials)) + ")");
    }
    
    if (hasPermissions) {
      query.appendSql(permissionFilter(query));
    }
    
    query.appendSql(" ORDER BY a.sort_order COLLATE NOCASE");
    
    return new SqlCursorLoader(context, query, dbHelper);
  }

  /**
   * The parameter is both the data_extension_key looked up and the value returned when nothing
   * better is found. From the first matching details_display row of type a, a non-empty
   * subtitle_txt wins, else a non-empty title_txt. optString returns an empty string for a missing
   * key, so that key is skipped. Invalid JSON is logged and the key comes back unchanged.
   */
  private String readDisplayOptionsTitle(String fallback) {
    SqliteDb db = DatabaseHelper.getDatabase();
    if (db == null) {
      return fallback;
    }
    
    SqlQuery query = new SqlQuery();
    query.appendSql("SELECT options FROM details_display WHERE type='a' AND data_extension_key = ?");
    query.addArg(fallback);
    
    Cursor cursor = db.rawQuery(query);
    try {
      if (cursor.moveToFirst()) {
        String json = cursor.getString(0);
        if (!TextUtils.isEmpty(json)) {
          try {
            JSONObject obj = new JSONObject(json);
            String subtitle = obj.optString("subtitle_txt");
            if (TextUtils.isEmpty(subtitle)) {
              String title = obj.optString("title_txt");
              if (!TextUtils.isEmpty(title)) {
                fallback = title;
              }
            } else {
              fallback = subtitle;
            }
          } catch (JSONException e) {
            LogUtil.logDebug("Attendee", e.getMessage());
          }
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    
    return fallback;
  }

  /**
   * Reads original_serial for the given serial, which is concatenated into the SQL. If several
   * rows match, the last one read wins. No match or no database gives null.
   */
  public static String getOriginalSerial(long serial) {
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return null;
    }
    SqlQuery query = new SqlQuery.Builder()
        .columns(new String[]{"original_serial"}).table("attendee")
        .build();
    query.appendSql(" WHERE serial = '" + serial + "'");
    Cursor cursor = db.query(query.getSql());
    String originalSerial = null;
    while (cursor.moveToNext()) {
      originalSerial = cursor.getString(0);
    }
    DbUtils.closeCursor(cursor);
    return originalSerial;
  }

  /**
   * Reverse of getOriginalSerial. Single quotes are doubled before the value goes into the SQL
   * literal, so a'b becomes a''b. A null argument becomes the text null through String.valueOf.
   * Returns -1 when nothing matches or the database is absent.
   */
  public static long getSerialByOriginal(String originalSerial) {
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return -1L;
    }
    SqlQuery query = new SqlQuery.Builder().columns(new String[]{"serial"})
        .table("attendee").build();
    query
        .appendSql(" WHERE original_serial = '" + String.valueOf(originalSerial).replace("'", "''") + "'");
    Cursor cursor = db.query(query.getSql());
    long serial = -1L;
    while (cursor.moveToNext()) {
      serial = cursor.getLong(0);
    }
    DbUtils.closeCursor(cursor);
    return serial;
  }

  /**
   * Prefers the picture_big_url extension and falls back to the base picture URL when that
   * extension is null or empty.
   */
  public String getPictureBigUrl() {
    String pictureBigUrl = getDataExtension("picture_big_url");

    if (TextUtils.isEmpty(pictureBigUrl)) {
      pictureBigUrl = getFallbackImageUrl();
    }

    return pictureBigUrl;
  }

  /**
   * Calls the base getPictureUrl directly, bypassing the override below that substitutes the
   * signed-in user's profile picture.
   */
  public String getFallbackImageUrl() {
    return super.getPictureUrl();
  }
  
  @Override
  protected SqliteDb getDatabase() {
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return null;
    }
    return new SqliteDb(db);
  }

  @Override
  public boolean isFavorite() {
    return AttendeeFavorites.isFavorite(Controller.getAppContext(), serial);
  }

  @Override
  public int getLayoutResource(Context context, int status) {
    return AttendeeFavorites.cycleStatus(context, this, status);
  }

  @Override
  public String getDescription() {
    AttendeeService attendeeService = AttendeeService.getInstance();
    if (attendeeService.isAttendeeOf(this)) {
      UserProfile profile = UserProfiles.fromSession(Product.getInstance()
          .getComponent(UserSession.class));
      if (profile != null) {
        return profile.getPictureBigUrl();
      }
    }
    return getPictureBigUrl();
  }

  /**
   * For the attendee matching the signed-in user, the session profile's picture URL takes
   * precedence. Otherwise, or when no profile is available, the stored picture URL is used.
   */
  @Override
  public String getPictureUrl() {
    AttendeeService attendeeService = AttendeeService.getInstance();
    if (attendeeService.isAttendeeOf(this)) {
      UserProfile profile = UserProfiles.fromSession(Product.getInstance()
          .getComponent(UserSession.class));
      if (profile != null) {
        return profile.getPictureUrl();
      }
    }
    return getFallbackImageUrl();
  }
  
  /**
   * Filled by detailsLoader and read through getFirstName, which calls ensureLoaded first.
   */
  String firstName;

  public String getFirstName() {
    ensureLoaded();
    return this.firstName;
  }
  
  /**
   * Fills firstName, lastName, the combined name and pictureUrl from one attendee row. The name is
   * first and last name joined by a space, or the first name alone when the last name is null.
   */
  private static final ObjectHydrator detailsLoader =
      new ObjectHydrator(
          "SELECT first_name, last_name, picture_url "
          + "FROM attendee WHERE serial = ?1") {

        @Override
        protected void fill(DataObject dataObject, Cursor cursor) throws SQLException {

          Attendee attendee = (Attendee) dataObject;

          attendee.firstName = SqliteDb.getStringOrDefault(cursor, 0, null);
          attendee.lastName = SqliteDb.getStringOrDefault(cursor, 1, null);
          if (attendee.lastName != null) {
            attendee.name = attendee.firstName + " " + attendee.lastName;
          } else {
            attendee.name = attendee.firstName;
          }
          attendee.pictureUrl = SqliteDb.getStringOrDefault(cursor, 2, null);
        }

        @Override protected SQLiteDatabase getDatabase() {
          return EventDatabase.get();
        }
      };

  /**
   * With no event database, the object is left marked as not loaded instead of being hydrated.
   */
  @Override
  protected void loadFields() {
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      this.loaded = false;
    } else {
      detailsLoader.hydrate(this);
    }
  }

  /**
   * Adds a permission check to the base result. Returns true when the permission tables or the
   * database are missing, when the attendee has no permission links, or when any linked permission
   * appears in SyncPrefs.getUserPermissions(). Returns false when links exist but none match. The
   * attendee id bound is getVersion().
   */
  @Override
  public boolean hasSerial() {
    boolean i = super.hasSerial();
    if (!i) {
      return false;
    }
    if (!hasPermissionTables()) {
      return true;
    }
    SqlQuery query = new SqlQuery();
    query.appendSql("SELECT p.permission FROM permission p JOIN attendee_permission_links AS apl ON p.serial = apl.permission WHERE apl.attendee = ?");
    query.addArg(Long.toString(getVersion()));

    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return true;
    }
    
    Cursor cursor = db.rawQuery(query.getSql(), query.getArgs());
    if (cursor.getCount() == 0) {
      DbUtils.closeCursor(cursor);
      return true;
    }
    
    List<String> userPermissions = SyncPrefs.getUserPermissions();
    while (cursor.moveToNext()) {
      if (userPermissions.contains(cursor.getString(0))) {
        DbUtils.closeCursor(cursor);
        return true;
      }
    }
    DbUtils.closeCursor(cursor);
    return false;
  }

  /**
   * Looks the value up in up to three steps, each only when the previous one gave null or empty.
   * First the base lookup, then aux_attendee_data when attendee sync is enabled, then the
   * SyncPrefs user data when getVersion() equals the signed-in attendee id. Returns null without
   * any lookup when the event database is absent.
   */
  @Override
  public String getDataExtension(String key) {
    
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return null;
    }
    
    String value = super.getDataExtension(key);
    
    if (AuxAttendeeSync.isAttendeeSyncEnabled() && TextUtils.isEmpty(value)) {
      value = queryAuxDataValue(key);
    }
    
    if (TextUtils.isEmpty(value) &&
        AttendeeService.getInstance().getAttendeeId() == getVersion()) {
      String localValue = SyncPrefs.getUserData(key);
      if (!TextUtils.isEmpty(localValue)) {
        value = localValue;
      }
    }
    
    return value;
  }

  /**
   * Runs buildAuxDataQuery on the DatabaseManager database, not the event database. An exception
   * while opening or querying is logged and gives null. Otherwise it returns column 1, the value,
   * from the first row by sort_order, or null when there are no rows.
   */
  public String queryAuxDataValue(String key) {
    SqlQuery query = buildAuxDataQuery(key);
    
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
      cursor = db.rawQuery(query.getSql(), query.getArgs());
    } catch (Exception e) {
      LogUtil.logTrace("Attendee", "getAuxDataExtensionByKey(" + key + ")");
    }
    
    if (cursor == null) {
      return null;
    }
    
    String result = null;
    if (cursor.moveToFirst()) {
      result = cursor.getString(1);
    }
    cursor.close();
    
    return result;
  }

  /**
   * The columns mirror buildDataExtensionQuery, so callers read value, title, subtitle and the
   * rest at the same positions from either source. table_name is matched against getTypeCode(),
   * which is a for attendees.
   */
  protected SqlQuery buildAuxDataQuery(String key) {
    SqlQuery query = new SqlQuery();
    query.appendSql("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM aux_attendee_data WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");
    query.addArg(key);
    query.addArg(getTypeCode());
    query.addArg(Long.toString(getVersion()));
    return query;
  }

  /**
   * Chooses among three sources in order. With attendee sync enabled, it reads aux_attendee_data
   * in the DatabaseManager database. For the signed-in attendee with pref_read_profile_from_db
   * unset or false, it builds a one-row cursor from SyncPrefs user data when that data is
   * non-empty. Otherwise it reads data_extensions in the event database.
   */
  @Override
  public SqlCursorLoader getDataExtensionCursor(String key) {
    Context context = Controller.getAppContext();
    
    SQLiteDatabase db = EventDatabase.get();
    if (db == null) {
      return SqlCursorLoader.createEmpty(context);
    }
    
    if (AuxAttendeeSync.isAttendeeSyncEnabled()) {
      DatabaseManager dbManager = DatabaseManager.getInstance();
      
      SQLiteDatabase writeDb = dbManager.getWritableDatabase();
      SqlQuery query = buildAuxDataQuery(key);
      
      return new SqlCursorLoader(context, query, writeDb);
    }
    
    boolean isCurrentUser = AttendeeService.getInstance().getAttendeeId() == getVersion();
    boolean useLocalWorkaround =
        !SharedPrefsStore.getDefault().getBoolean("pref_read_profile_from_db", false);
    
    // The signed-in attendee's own values come from the locally stored profile.
    if (isCurrentUser && useLocalWorkaround) {
      String userData = SyncPrefs.getUserData(key);
      
      if (!TextUtils.isEmpty(userData)) {
        String title = readDisplayOptionsTitle(key);
        SqlQuery query = new SqlQuery();
        
        // The values are written as SQL literals, so each single quote is doubled. The row follows
        // the nine-column layout of buildDataExtensionQuery: _id 0, the user value as both value
        // and title, and the display-options title in the subtitle column. Link, picture, type and
        // serial_ref get empty strings, and serial gets 0.
        String escapedUserData = userData.replace("'", "''");
        String escapedTitle = String.valueOf(title).replace("'", "''");
        query.appendSql("SELECT 0 as _id, '" + escapedUserData + "', '" + escapedUserData + "', '" + escapedTitle + "', '', '', '', '', 0");
        return new SqlCursorLoader(context, query, db);
      }
    }
    
    SqlQuery query = buildDataExtensionQuery(key);
    return new SqlCursorLoader(Controller.getAppContext(), query, db);
  }

  @Override
  protected SqlQuery buildDataExtensionQuery(String key) {
    SqlQuery query = new SqlQuery();
    // The type column is the literal a and the serial column is -1, keeping the same nine
    // positions as the aux query.
    query.appendSql("SELECT sort_order as _id, value, title, subtitle, link, picture_url, 'a', serial_ref, -1 FROM data_extensions WHERE key = ? AND serial_ref = ? ORDER BY sort_order");
    query.addArg(key);
    query.addArg(Long.toString(getVersion()));
    return query;
  }

  String lastName;

  public String getLastName() {
    ensureLoaded();
    return this.lastName;
  }

  @Override
  public String getExtraInfo() {
    return "/attendee";
  }

  @Override
  public String getTableName() {
    return "attendee";
  }

  @Override
  public String getType() {
    return "attendee";
  }

  @Override
  public String getTypeCode() {
    return "a";
  }

  @Override
  public String getCategoryNames() {
    return "";
  }
}
