/*
 * Resolves a navigation target to a screen definition from the screen table by its path, then
 * reports its title, query parameter values or tabs. A lazily created singleton keeps two caches.
 * screensByPath is filled by cacheScreens with definitions grouped by path, and uriScreens is
 * filled by queryScreen with resolved Screens keyed by full URI string. Each lookup tries
 * uriScreens first. On a miss it resolves the path from screensByPath once that holds data, and
 * otherwise queries the database for that path.
 */
package app.events2;

import android.database.Cursor;
import android.net.Uri;

import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.Screen;
import com.pritelor.core.model.ScreenDefinition;
import com.selbero.azimov.model.DatabaseHelper;

import app.config.AppConfig;

import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqlQuery;
import app.util.SqliteDb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenHelper {
	private static final String[] screenColumns = new String[]{"path", "title", "unique_params", "uri_params"};
	private static final String[] screenColumnsWithTabs = new String[]{"path", "title", "unique_params", "uri_params",
			"tabs"};

	/**
	 * URL parameter names from AppConfig.whiteListUrlParams, handed to every Screen built here.
	 */
	private Set<String> allowedParams;
	private boolean cacheLoaded;

	private final HashMap<String, Screen> uriScreens;
	private final HashMap<String, List<ScreenDefinition>> screensByPath;
	private static ScreenHelper instance;

	/**
	 * reset the instance
	 */
	public static void reset() {
		// The next getInstance call builds a new helper with empty caches.
		instance = null;
	}

	private ScreenHelper() {
		cacheLoaded = false;
		allowedParams = new HashSet<>();
		uriScreens = new HashMap<>();
		screensByPath = new HashMap<>();

		String[] params = AppConfig.whiteListUrlParams();

		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				allowedParams.add(params[i]);
			}
		}

	}

	private String getTitleForUri(Uri uri) {
		Screen q = getCachedScreen(uri);
		return q == null ? null : q.getTitle();
	}

	private Screen findScreenForPath(Nav uri) {
		// A non-empty screensByPath is used even while cacheLoaded is false, for example when
		// cacheScreens stopped after adding some rows.
		if (cacheLoaded || !screensByPath.isEmpty()) {
			String path = uri.getPath();
			List<ScreenDefinition> screens = new LinkedList<>();

			// The path's list is copied under the lock, so matching runs without holding it while
			// cacheScreens may append.
			synchronized (screensByPath) {
				final List<ScreenDefinition> screenTableElements = screensByPath.get(path);

				if (screenTableElements == null) {
					return null;
				} else {
					screens.addAll(screenTableElements);
				}
			}

			Screen screen = null;
			// A definition with match params replaces the pick only with a strictly higher
			// countMatches score, so the first of equal scores wins; one without params is taken
			// while the best score is -1 or 0. Example: [A scoring 2, B without params] picks A,
			// while [C scoring 0, B without params] picks B.
			int matches = -1;

			for (ScreenDefinition q : screens) {
				if (q.getMatchParams() != null) {
					int r = uri.countMatches(q.getMatchParams());

					if (r > matches) {
						screen = new Screen(uri, allowedParams, q);
						matches = r;
					}
				} else {
					if (matches <= 0) {
						screen = new Screen(uri, allowedParams, q);
						matches = 0;
					}
				}
			}

			return screen;
		} else {
			// Screens resolved from the in-memory map are not added to uriScreens; only
			// queryScreen results are.
			return queryScreen(uri);
		}
	}

	private Screen queryScreen(Nav uri) {
		final String path = uri.getPath();
		final SqliteDb db = DatabaseHelper.getDatabase();

		if (db == null || !AndroidUtils.hasText(path)) {
			return null;
		}

		Cursor cursor = null;
		Screen result = null;
		int matches = -1;

		try {
			final SqlQuery sq = buildScreenQuery(db).whereWithArgs(" path = ? ", path).build();
			cursor = db.rawQuery(sq);

			while (cursor.moveToNext()) {
				ScreenDefinition q = readScreen(cursor);

				if (q == null) { continue; }

				if (q.getMatchParams() != null) {
					int r = uri.countMatches(q.getMatchParams());

					if (r > matches) {
						result = new Screen(uri, allowedParams, q);
						matches = r;
					}
				} else {
					if (matches <= 0) {
						result = new Screen(uri, allowedParams, q);
						matches = 0;
					}
				}
			}

			if (result != null) {
				// Stored under the same full URI string that getCachedScreen reads, so a later
				// lookup of this exact URI skips the query.
				uriScreens.put(uri.toUri().toString(), result);
			}
		} catch (SQLiteException e) {
			LogUtil.logDebug("ScreenHelper", e.getMessage());
		} finally {
			DbUtils.closeCursor(cursor);
		}

		return result;
	}

	public static ScreenHelper getInstance() {
		if (instance == null) {
			instance = new ScreenHelper();

		}

		return instance;
	}

	private Screen getCachedScreen(Uri uri) {
		return uriScreens.get(uri.toString());
	}

	private SqlQuery.Builder buildScreenQuery(SqliteDb db) {
		String[] columns;

		// The tabs column is selected only when the table has it, which is why readScreen checks
		// the column count before reading index 4.
		if (SqliteDb.fieldExists(db, "screen", "tabs")) {
			columns = screenColumnsWithTabs;
		} else {
			columns = screenColumns;
		}

		return new SqlQuery.Builder().table("screen").columns(columns);
	}

	private ScreenDefinition readScreen(Cursor cursor) {
		String path = cursor.getString(0);

		// A row without a path yields null, and every caller skips it.
		if (path == null) { return null; }

		String title = cursor.getString(1);

		if (DebugSettings.getInstance().isDebugEnabled() && title == null) {
			LogUtil.logTrace("ScreenHelper", "Path ".concat(path).concat(" has no title"));
		}

		String params = cursor.getString(2);
		JSONObject paramsJson = null;

		// Invalid params JSON is logged and left null, and the definition is still built; tabs are
		// handled the same way below.
		if (AndroidUtils.hasText(params)) {
			try {
				paramsJson = new JSONObject(params);
			} catch (JSONException e) {
				LogUtil.logDebug("ScreenHelper", e.getMessage());
			}
		}

		String uriParams = cursor.getString(3);
		String tabSource = cursor.getColumnCount() > 4 ? cursor.getString(4) : null;
		JSONArray tabs = null;

		if (AndroidUtils.hasText(tabSource)) {
			try {
				tabs = new JSONArray(tabSource);
			} catch (JSONException e) {
				LogUtil.logDebug("ScreenHelper", "Invalid query tabs".concat(path));
			}
		}

		return new ScreenDefinition(path, title, paramsJson, uriParams, tabs);
	}

	/**
	 * returns the query params of @uri
	 * @param uri
	 * @return a map of the uri params, or an empty map if there are none
	 */
	public Map<String, String> getQueryParams(Nav uri) {
		Screen result = getCachedScreen(uri.toUri());

		if (result == null) {
			result = findScreenForPath(uri);
		}

		return (result == null ? new HashMap<String, String>() : result.getValues());
	}

	/**
	 * @param uri Uri that contains the query definition
	 * @return the tabs of the URI being specified - or null if there are none
	 */
	public JSONArray getTabs(Nav uri) {
		Screen screen = getCachedScreen(uri.toUri());
		// Returns the cached screen's extras, or else the extras of the screen found by path, or
		// null when neither exists.
		return screen == null ? (screen = findScreenForPath(uri)) != null ? screen.getExtras() : null : screen.getExtras() != null ? screen.getExtras() : null;
	}

	/**
	 * returns the screen title of @uri
	 * @param uri
	 * @return  the title or null
	 */
	public String getScreenTitle(Nav uri) {
		String title = getTitleForUri(uri.toUri());

		if (title == null) {
			Screen screen = findScreenForPath(uri);

			if (screen != null) {
				title = screen.getTitle();
			}
		}

		return title;
	}

	/**
	 * Cache any existing screen table entries for quick query resolution
	 */
	public void cacheScreens() {
		// Rows are appended to the existing per-path lists, which are not cleared first.
		SqliteDb db = DatabaseHelper.getDatabase();

		if (db != null) {
			final SqlQuery sq = buildScreenQuery(db).build();
			Cursor cursor = null;

			try {
				cursor = db.rawQuery(sq);

				while (cursor.moveToNext()) {
					ScreenDefinition el = readScreen(cursor);

					if (el != null) {
						String path = el.getPath();

						synchronized (screensByPath) {
							List<ScreenDefinition> elements = screensByPath.get(path);

							if (elements == null) {
								elements = new LinkedList<>();
								screensByPath.put(path, elements);
							}

							elements.add(el);
						}
					}
				}

				// Set only after every row has been read; after a SQLiteException it stays false,
				// while rows added before the error remain in the map.
				cacheLoaded = true;
			} catch (SQLiteException e) {
				LogUtil.logDebug("ScreenHelper", "Error caching screen table items: " + e.getMessage());
			} finally {
				DbUtils.closeCursor(cursor);
			}
		}
	}
}
