/*
 * Keeps one favorite level per attendee serial and profile in the AttendeeFavorites table of
 * getDatabase3(). The profile id is the event code, which every read and write looks up again.
 * Each row holds an active level, a UTC timestamp and two sync flags, synchronised and
 * synchronised_ext. Local changes clear both flags, so getUnsynchronised and getUnsynchronisedExt
 * return those rows. markSynchronized sets only synchronised on the row ids read back from those
 * cursors. cycleStatus moves a level forward and passes the write to resetStatus, scheduleDefault
 * (through AnalyticsTracker) or setStatus.
 */
package app.data2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.analytics.AnalyticsTracker;
import app.util.DateUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Attendee;

import java.util.Collection;
import java.util.Date;

import app.events2.FavoriteStates;

public class AttendeeFavorites extends LiveBaseModel {

  /**
   * Looked up on every call, so a change of event code changes which rows all later queries see; a
   * null or empty code becomes "" so the selection argument is never null.
   */
  private static String currentProfileId() {
    String profileId = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getEventCode();
    return TextUtils.isEmpty(profileId) ? "" : profileId;
  }

  /**
   * Only rows with active of 1 or more count, so a reset row (active 0) reads the same as no row
   * at all.
   */
  public static boolean isFavorite(Context context, long serial) {
    Cursor cursor = getDatabase3().query("AttendeeFavorites", new String[]{"serial"}, "serial = ? AND pid = ? AND active >= 1", new String[]{Long.toString(serial), currentProfileId()}, null, null, null);
    boolean hasFavorite = cursor.moveToFirst();
    cursor.close();
    return hasFavorite;
  }

  /**
   * getActive returns -1 for a missing row, which cycles to state 0 and resets it. With 3 states
   * the cycle is 0, 1, 2, 0. State 1 is stored through AnalyticsTracker (scheduleDefault), which
   * also makes the row.
   */
  public static int cycleStatus(Context context, Attendee attendee, int active) {
    // Advance to the next state, wrapping around after the last one
    int state = (active + 1) % FavoriteStates.getStateCount();
    // Example: with 3 states and active 2, (2 + 1) % 3 = 0, so the row is kept with active 0 and a
    // new timestamp rather than deleted.
    if (state == 0) {
      resetStatus(attendee);
    } else if (state == 1) {
      scheduleDefault(attendee);
    } else {
      setStatus(attendee, state);
    }
    return state;
  }

  /**
   * The ids are joined as text into the IN list; synchronised_ext is left as it is, so rows still
   * come back from getUnsynchronisedExt.
   */
  public static void markSynchronized(Collection<Integer> rowIds) {
    ContentValues values = new ContentValues();
    values.put("synchronised", 1);
    getDatabase3().update("AttendeeFavorites", values, "_id IN (" + TextUtils.join(",", rowIds) + ") AND pid = ?", new String[]{currentProfileId()});
  }

  /**
   * Update only: if no row exists for this serial and profile, nothing is written, which is why
   * state 1 goes through scheduleDefault instead.
   */
  public static void setStatus(Attendee attendee, int state) {
    ContentValues values = new ContentValues();
    values.put("synchronised", 0);
    values.put("synchronised_ext", 0);
    values.put("active", state);
    values.put("timestamp", DateUtil.formatUtc(new Date()));
    getDatabase3().update("AttendeeFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(attendee.getSerial()), currentProfileId()});
  }

  public static void scheduleNotification(long serial, int notificationTime, int scheduleType, String source, int type) {
    new AnalyticsTracker().send(serial, notificationTime, scheduleType, source, type);
  }

  /**
   * Stores an attendee's favorite level with its timestamp (null: now), keyed by serial; synced 1 when it came from
   * the favorites sync.
   */
  public static void saveFavorite(long serial, int synced, int active, String timestamp) {
    ContentValues values = new ContentValues();
    values.put("pid", currentProfileId());
    values.put("active", active);
    values.put("timestamp", timestamp != null ? timestamp : DateUtil.formatUtc(new Date()));
    values.put("synchronised", synced);
    values.put("synchronised_ext", 0);
    // The update matches on serial alone; only when it changes zero rows is serial added and a new
    // row inserted, so one call both creates and refreshes.
    if (getDatabase3().update("AttendeeFavorites", values, "serial = ?", new String[]{String.valueOf(serial)}) == 0) {
      values.put("serial", serial);
      getDatabase3().insert("AttendeeFavorites", null, values);
    }
  }

  public static void scheduleDefault(Attendee attendee) {
    // Fixed arguments: notification time 0, schedule type 1, no source, type 1.
    scheduleNotification(attendee.getSerial(), 0, 1, null, 1);
  }

  /**
   * Sets active to 0 instead of deleting the row, so the change keeps a timestamp and both
   * unsynchronised queries can still report it.
   */
  public static void resetStatusBySerial(long serial) {
    ContentValues values = new ContentValues();
    values.put("synchronised", 0);
    values.put("synchronised_ext", 0);
    values.put("active", 0);
    values.put("timestamp", DateUtil.formatUtc(new Date()));

    getDatabase3().update("AttendeeFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(serial), currentProfileId()});
  }

  public static void resetStatus(Attendee attendee) {
    resetStatusBySerial(attendee.getSerial());
  }

  public static String getColumnList() {
    return FavoriteUtils.queryColumnValues("AttendeeFavorites", "serial", "pid", "active");
  }

  /**
   * getColumnList gives comma-separated values, and splitting "" yields one empty element, so that
   * case maps to 0; "12,15" gives 2.
   */
  public int countFavorites() {
    String[] favorites = getColumnList().split(",");
    return TextUtils.isEmpty(favorites[0]) ? 0 : favorites.length;
  }

  /**
   * Returns -1 when no row matches and 0 for a reset row; if several rows match, the loop keeps
   * the last one's value.
   */
  public static int getActive(Context context, long serial) {
    Cursor cursor = getDatabase3().query("AttendeeFavorites", new String[]{"active"}, "serial = ? AND pid = ?", new String[]{Long.toString(serial), currentProfileId()}, null, null, null);
    int value = -1;
    if (cursor != null) {
      while (cursor.moveToNext()) {
        value = cursor.getInt(0);
      }
      cursor.close();
    }
    return value;
  }

  /**
   * Unlike getActive, the active <> 0 filter makes a missing row and a reset row both return 0.
   */
  public static int getActiveValue(long serial) {
    int value = 0;
    Cursor cursor = getDatabase3()
      .query("AttendeeFavorites", new String[]{"active"}, "serial = ? AND pid = ? AND active <> 0", new String[]{Long.toString(serial), currentProfileId()}, null, null, null);
    try {
      if (cursor.moveToFirst()) {
        value = cursor.getInt(0);
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return value;
  }

  /**
   * The caller owns and must close the cursor; column 0 is the _id that markSynchronized takes.
   */
  public static Cursor getUnsynchronised() {
    return getDatabase3()
      .query("AttendeeFavorites", new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised=0", new String[]{currentProfileId()}, null, null, null);
  }

  public static Cursor getUnsynchronisedExt() {
    return getDatabase3()
      .query("AttendeeFavorites", new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised_ext=0", new String[]{currentProfileId()}, null, null, null);
  }
}
