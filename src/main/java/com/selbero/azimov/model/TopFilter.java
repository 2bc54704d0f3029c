/*
 * Represents a top_filter row. Serial -1 stands for the "all" entry, which name and getColor
 * handle without the database. The static helpers return name and serial arrays that line up by
 * index, with the optional "all" entry at index 0 (serial -1). Row fields are filled lazily by a
 * shared ObjectHydrator.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import app.res.ColorResIds;
import app.res.StringRes;
import app.util.LogUtil;
import app.util.SqliteDb;

import com.selbero.azimov.Controller;

import net.sqlcipher.SQLException;

public class TopFilter extends DataObject {

  /**
   * A color string from the row; empty means none, and getColor then returns white.
   */
  private String color = "";

  /**
   * fill maps columns by position, and picture_thumb_url is stored in description.
   */
  protected static ObjectHydrator topFilterQuery =
      new ObjectHydrator("SELECT name, picture_url, picture_thumb_url,color"
          + " FROM top_filter WHERE serial = ?1") {
        @Override
        protected void fill(DataObject object, Cursor cursor)
            throws SQLException {
          TopFilter topFilter = (TopFilter) object;
          topFilter.name = SqliteDb.getStringOrDefault(
              cursor, 0, null);
          topFilter.pictureUrl = SqliteDb.getStringOrDefault(
              cursor, 1, null);
          topFilter.description = SqliteDb.getStringOrDefault(
              cursor, 2, null);
          topFilter.color = SqliteDb.getStringOrDefault(
              cursor, 3, "");
        }

      };

  public TopFilter(long serial) {
    super(serial);
  }

  /**
   * table and orderBy are joined into the SQL unbound. Names are placed by cursor position,
   * shifted by one when includeAll puts the "all" label first. Any error returns null.
   */
  public static String[] getTopFilterNames(boolean includeAll, String table, String orderBy) {
    String[] names = null;

    Cursor c = null;
    try {
      c = DatabaseHelper.getDatabase().rawQuery(
          "SELECT name, serial FROM " + table + " " + orderBy);
      if (includeAll) {
        names = new String[c.getCount() + 1];
        names[0] = Controller.getAppContext().getString(StringRes.top_filter_all);

        while (c.moveToNext()) {
          names[c.getPosition() + 1] = c.getString(0);
        }
      } else {
        names = new String[c.getCount()];
        while (c.moveToNext()) {
          names[c.getPosition()] = c.getString(0);
        }
      }
    } catch (Throwable e) {
      LogUtil.logWarning("TopFilter.getTopFilterNames(context, " +
        includeAll + ")", e.toString());
      return null;
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return names;
  }

  /**
   * Uses the same sort_order as getTopFilterSerials, so names[i] matches serials[i]; with two
   * filters A and B and includeAll, that gives ["all" label, A, B] and [-1, serial A, serial B].
   */
  public static String[] getSortedTopFilterNames(boolean includeAll) {
    return getTopFilterNames(includeAll, "top_filter", "ORDER BY sort_order");
  }

  public static long[] getTopFilterSerials(boolean includeAll) {
    return getSerials(includeAll, "top_filter");
  }

  /**
   * On error, returns the empty array, or the array allocated before the failure. getInt narrows
   * each serial to int.
   */
  public static long[] getSerials(boolean includeAll, String table) {
    long[] serials = new long[0];

    Cursor c = null;
    try {
      c = DatabaseHelper.getDatabase().rawQuery(
          "SELECT name, serial FROM " + table
          + " ORDER BY sort_order");
      if (includeAll) {
        serials = new long[c.getCount() + 1];
        serials[0] = -1;
        while (c.moveToNext()) {
          serials[c.getPosition() + 1] = c.getInt(1);
        }
      } else {
        serials = new long[c.getCount()];
        while (c.moveToNext()) {
          serials[c.getPosition()] = c.getInt(1);
        }
      }
    } catch (Throwable e) {
      LogUtil.logWarning("TopFilter.getTopFilterSerials("
        + includeAll + ")", e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return serials;
  }

  public static boolean hasNoTopFilters() {
    return getTopFilterCount() == 0;
  }

  public static int getTopFilterCount() {
    // Stored in SettingsStore under "topfilter_count"; the loader counts top_filter rows and falls
    // back to 0.
    return SettingsStore.getIntOrLoad("topfilter_count",
        new SettingsStore.ValueLoader() {

          @Override
          public int run() {
            final String sql = "SELECT COUNT(*) FROM top_filter";
            return getDoubleOr(sql, 0d).intValue();
          }
        });
  }

  @Override
  public String name() {
    if (serial == -1) {
      return Controller.getAppContext().getString(StringRes.top_filter_all);
    }

    return super.name();
  }

  /**
   * For -1, uses the theme's "all" color, or white when that does not resolve. Otherwise the row
   * is loaded first and its string parsed; for example, "#FF0000" gives red. An empty or
   * unparseable string gives white, and a parse failure is also logged.
   */
  public int getColor() {
    if (serial == -1) {
      Context context = Controller.getAppContext();
      Integer color = Theme.ColorBuilder.of(context)
          .setDefaultResource(ColorResIds.top_filter_all_color)
          .resolveColorOrDefault();

      return color == null ? Color.WHITE : color;
    }

    ensureLoaded();
    int result = Color.WHITE;
    if (!TextUtils.isEmpty(color)) {
      try {
        result = Color.parseColor(color);
      } catch (IllegalArgumentException e) {
        LogUtil.logTraceOrError("TopFilter", "INVALID color = " + color, e);
      }
    }
    return result;
  }

  @Override
  protected void loadFields() {
    topFilterQuery.hydrate(this);
  }

  @Override
  public String getTableName() {
    return "top_filter";
  }
}
