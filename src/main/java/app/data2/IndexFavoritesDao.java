package app.data2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.EventType;

import app.config.AppConfig;
import app.events2.FavoriteStates;
import app.util.ArrayUtils;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * DAO for event type favorites
 */
public class IndexFavoritesDao extends LiveBaseModel {

	/**
	 * Add a favorite
	 * @param eventList The event type to add as favorite
	 */
	public static void addFavorite(EventType eventList) {
		// New favorites start unsynchronised at level 1. The null timestamp becomes the current
		// UTC time only when a row already exists, since inserts never set one.
		saveFavorite(eventList, 0, 1, null);
	}

	/**
	 * Save the favorite.
	 *
	 * @param eventList     The event type to save
	 * @param isSynced      the synchronised value
	 * @param isFavorite    the favorite value
	 * @param timestamp     The record timestamp
	 */
	public static void saveFavorite(EventType eventList, int isSynced, int isFavorite, String timestamp) {
		// Uses the internal sync column, so upsertFavorite also resets the external flag to 0.
		upsertFavorite(eventList, isSynced, isFavorite, timestamp, COL_SYNCHRONISED);
	}

	/**
	 * @param eventList The event type to save
	 * @param synced the synchronised value
	 * @param isFavorite the active value to store
	 * @param timestamp the timestamp for this record
	 * @param favoriteState the favorite sharing state
	 */
	public static void saveFavoriteWithState(EventType eventList, int synced, int isFavorite, String timestamp, int favoriteState) {
		// handle the state and save accordingly
		switch (favoriteState) {
			// State 0 ignores the caller's synced value and stores 0.
			case 0:
				saveFavorite(eventList, 0, isFavorite, timestamp);
				break;

			case 1:
				upsertFavorite(eventList, synced, isFavorite, timestamp, COL_SYNCHRONISED);
				break;

			// The upsert below always writes 0 into the external column, so markExtSynchronised
			// must run after it to store the real value. Swapping the two calls would lose it. An
			// unknown state saves nothing.
			case 2:
				upsertFavorite(eventList, synced, isFavorite, timestamp, COL_EXT_SYNCHRONISED);

				// store the external sync flag
				markExtSynchronised(eventList, synced);
				break;
		}
	}

	/**
	 * Run an upsert on the favorite table
	 *
	 * @param eventList     The event type to save
	 * @param synced        the synchronised value
	 * @param isFavorite    the active value to store
	 * @param timestamp     the timestamp for this record
	 * @param whichSync     the column used to mark it as synchronised
	 */
	private static void upsertFavorite(EventType eventList, int synced, int isFavorite, String timestamp, String whichSync) {
		// Rows are keyed by serial plus the current pid. The serial is the event type's version,
		// stored as text.
		Context c = Controller.getContext();
		final long serial = eventList.getVersion();
		final String serialString = String.valueOf(serial);
		// fill our values to perform the operation
		ContentValues values = new ContentValues();
		values.put(whichSync, synced);
		// Every upsert clears the external sync flag. When whichSync is that same column, this put
		// overwrites the value stored just above.
		values.put(COL_EXT_SYNCHRONISED, 0);
		values.put(COL_ACTIVE, isFavorite);

		// get the current state if there is one
		Integer allValues = findFavoriteState(c, eventList.getVersion());
		// null means no row exists for this serial and pid. Only the insert sets pid and name, and
		// only the update sets the timestamp.
		if(allValues == null) {
			// insert
			values.put(COL_SERIAL, serialString);
			values.put(COL_PID, currentPid());
			values.put(COL_NAME, eventList.name());
			getDatabase3().insert(TABLE_NAME, null, values);
		} else {
			// update
			timestamp = (timestamp == null)
					? DateUtil.formatUtc(new Date())
					: timestamp;

			values.put(COL_TIMESTAMP, timestamp);
			getDatabase3().update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[]{ serialString, currentPid() });
		}
	}

	/**
	 * Cycle the favorite level
	 *
	 * @param context The context
	 * @param eventList The event type object
	 * @param newState the current state
	 * @return the new state
	 */
	public static int cycleFavoriteState(Context context, EventType eventList, int newState) {
	    	// cycle through the favorites
		newState = (newState + 1) % FavoriteStates.getStateCount();
	    	// Worked example with a state count of 3: 0→1 adds or reactivates the row, 1→2 sets
	    	// level 2 on the existing row, and 2→0 deactivates. Levels above 1 only update, so
	    	// they rely on the row created when passing through 1.
	    	switch(newState) {
	    		// deactivate a favorite
			    case 0:
				    deactivateFavorite(eventList);
				    break;

				// add a favorite
			    case 1:
				    addFavorite(eventList);
				    break;

			    default:
				    setActive(context, eventList, newState);
	    	}

	    	return newState;
	}


	/**
	 * @param eventList The event type object
	 * @param active the new active value
	 */
	public static void setActive(Context context, EventType eventList, int active) {
		// Changes the level without inserting, so it does nothing when no row exists for this
		// serial and pid. The external sync flag is left untouched.
		ContentValues values = new ContentValues();
		values.put(COL_ACTIVE, active);
		values.put(COL_SYNCHRONISED, "0");
		values.put(COL_TIMESTAMP, DateUtil.formatUtc(new Date()));
		getDatabase3().update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?",
				new String[]{
						String.valueOf(eventList.getVersion()),
						currentPid()
				});
	}


	/**
	 * Remove/Deactivate a favorite
	 * @param eventList The event type to remove
	 */
	public static void deactivateFavorite(EventType eventList) {
		// The row is kept with active 0 rather than deleted, so it is still returned as
		// unsynchronised. Both sync flags are cleared.
		ContentValues values = new ContentValues();
		values.put(COL_ACTIVE, "0");
		values.put(COL_SYNCHRONISED, "0");
		values.put(COL_EXT_SYNCHRONISED, "0");
		values.put(COL_TIMESTAMP, DateUtil.formatUtc(new Date()));
		getDatabase3().update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?",
				new String[]{
						String.valueOf(eventList.getVersion()),
						currentPid()
				});
	}

	/**
	 * Mark the event types as synchronised
	 *
	 * @param eventListIds     the favorite record ids
	 */
	public static void markSynchronised(Collection<Integer> eventListIds) {
		ContentValues values = new ContentValues();
		values.put(COL_SYNCHRONISED, 1);
		// Ids are joined into the SQL text, e.g. [3, 7] gives "_id IN (3,7)". Only rows of the
		// current pid change.
		getDatabase3().update(TABLE_NAME, values, "_id IN (" + TextUtils.join(",", eventListIds) + ") AND " + COL_PID + " = ?", new String[]{ currentPid() });
	}

	/**
	 * Set the external synchronised flag
	 *
	 * @param eventList     the event type to update
	 * @param isSynced      the external synchronised value
	 */
	private static void markExtSynchronised(EventType eventList, int isSynced) {
		// get the serial
		final long serial = eventList.getVersion();
		final String serialString = String.valueOf(serial);

		// set the external sync flag
		ContentValues values = new ContentValues();
		values.put(COL_EXT_SYNCHRONISED, isSynced);
		getDatabase3().update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[]{ serialString, currentPid() });
	}

	/**
	 * @return the active serials for all favorites
	 */
	public static String getActiveSerials() {
		// Serials at any level of 1 or above, comma-separated, or "" when there are none.
		return FavoriteUtils.queryColumnValues(TABLE_NAME, COL_SERIAL, COL_PID, COL_ACTIVE);
	}

	/**
	 * @param active the active value to filter on
	 * @return the serials with the given active value
	 */
	public static String getSerialsByActive(int active) {
		// Matches one exact level for the current pid.
		Cursor c = getDatabase3().query(TABLE_NAME, new String[] { COL_SERIAL }, COL_ACTIVE + "=? AND " + COL_PID + " = ?", new String[] { String.valueOf(active), currentPid() }, null, null, null);
		String result = FavoriteUtils.joinColumnValues(c);
		c.close();
		return result;
	}

	/**
	 * @return the current pid, or an empty string if there is none
	 */
	private static String currentPid() {
		String pid = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getPidSafe();
		// Never returns null, so it can always be used as a bind argument.
		return TextUtils.isEmpty(pid) ? "" : pid;
	}

	/**
	 * @param eventListSerial The event type to get
	 * @return the active state of the event type
	 */
	public static int getActiveState(long eventListSerial) {
		// 0 both when no row exists and when the row is inactive. Otherwise this is the first
		// matching row's level.
		int activeState = 0;
		Cursor c = getDatabase3().query(TABLE_NAME, new String[] { COL_ACTIVE }, COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " <> 0", new String[] {
				Long.toString(eventListSerial),
				currentPid()
		}, null, null, null);
		if(c.moveToFirst()) {
			activeState = c.getInt(0);
		}
		c.close();
		return activeState;
	}

	/**
	 * @param eventListSerial The event type to get
	 * @return the Favorite value of the event type
	 */
	public static Integer findFavoriteState(Context context, long eventListSerial) {
		Cursor c = getDatabase3().query(TABLE_NAME, new String[] { COL_ACTIVE }, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[] {
				Long.toString(eventListSerial),
				currentPid()
		}, null, null, null);

		// Stays null when no row matches, which upsertFavorite treats as an insert. With several
		// rows the last one read wins, and a stored 0 is returned as 0, not null.
		Integer activeState = null;
		if(c != null) {
			while(c.moveToNext()) {
				activeState = c.getInt(0);
			}
			c.close();
		}
		return activeState;
	}

	/**
	 * Query to get all favorites
	 * @return A Cursor loader to query for all the favorites
	 */
	public static SqlCursorLoader buildFavoriteQuery(Context context, String favoriteSerials, String[] allowedDetailsDisplayTypes) {
		SqlQuery sqlQuery = new SqlQuery();
		sqlQuery.appendSql("SELECT DISTINCT " + EventType.projection.getColumns() + " FROM event_type");
		// The category joins can give one event type several rows. GROUP BY serial keeps one, so
		// the category columns used in ORDER BY come from one of its joined rows.
		sqlQuery.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
		sqlQuery.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
		// favoriteSerials is spliced in as SQL text and must be a comma-separated list of numbers,
		// e.g. "12,15".
		sqlQuery.appendSql(" WHERE event_type.serial IN (" + favoriteSerials + ") ");

		// filter by allowed details display types
		if(allowedDetailsDisplayTypes.length > 0) {
			// Skipped for an empty array. Values are quoted inline, e.g. {"a","b"} gives IN
			// ('a','b').
			sqlQuery.appendSql(" AND event_type.details_display_type IN ('" + TextUtils.join("','", allowedDetailsDisplayTypes) + "')");
		}

		// group by
		sqlQuery.appendSql(" GROUP BY event_type.serial");

		// order by
		sqlQuery.appendSql(" ORDER BY "
				+ "event_type_event_type_category_links.group_name, "
				+ "event_type_category.sort_order, "
				+ "event_type_category.name, "
				+ "event_type.sort_order, "
				+ "event_type.name_index COLLATE NOCASE, "
				+ "event_type.name COLLATE NOCASE");

		// return the sql loader
		return new SqlCursorLoader(context, sqlQuery);
	}

	/**
	 * Query to get all favorites
	 * @return A Cursor loader to query for all the favorites
	 */
	public static SqlCursorLoader buildTieredEventTypeQuery(Context context, String[] allowedDetailsDisplayTypes, int numLevels) {
		// build the tiers
		ArrayList<String> ll = new ArrayList<>(numLevels);
		// Tier n holds the serials stored at level n, e.g. numLevels 2 gives a level-1 list and a
		// level-2 list. An empty level yields "".
		for(int i = 0; i < numLevels; ++ i) {
			ll.add(getSerialsByActive(i + 1));
		}

		// get the list
		String[] combinedSerials = ArrayUtils.toStringArray(ll);
		// The result is limited to serials at level 1 or above. The tier lists only decide order.
		String allSerials = getActiveSerials();
		return buildEventTypeQuery(context, allSerials, allowedDetailsDisplayTypes, combinedSerials);
	}

	/**
	 * Query to get all favorites
	 * @return A Cursor loader to query for all the favorites
	 */
	public static SqlCursorLoader buildEventTypeQuery(Context context, String favoriteSerials, String[] allowedDetailsDisplayTypes, String[] tieredQueries) {
		SqlQuery sqlQuery = new SqlQuery();
		sqlQuery.appendSql("SELECT DISTINCT " + EventType.projection.getColumns());
		for(int i = 0; i < tieredQueries.length; ++ i) {
			// Each tierN column is 1 when the serial is in that tier's list and 0 otherwise, e.g.
			// tier1 = 1 for a level-1 favorite.
			sqlQuery.appendSql(", event_type.serial IN (" + tieredQueries[i] + ") tier" + (i + 1));
		}

		// join the tables
		sqlQuery.appendSql(" FROM event_type");
		sqlQuery.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
		sqlQuery.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
		// Unlike buildFavoriteQuery, the display type filter below is always added. An empty array
		// gives IN ('').
		sqlQuery.appendSql(" WHERE event_type.serial IN (" + favoriteSerials + ") ");

		// filter by allowed details display types
		sqlQuery.appendSql(" AND event_type.details_display_type IN ('" + TextUtils.join("','", allowedDetailsDisplayTypes) + "')");

		// group by
		sqlQuery.appendSql(" GROUP BY event_type.serial");

		// order by the tiers first
		sqlQuery.appendSql(" ORDER BY ");
		for(int i = 0; i < tieredQueries.length; ++ i) {
			// Sorting tier1 DESC first puts level-1 favorites before level-2 ones, and so on. Each
			// entry ends in ", " because the fixed sort columns always follow.
			sqlQuery.appendSql("tier" + (i + 1) + " DESC, ");
		}

		// add in order by clauses
		if(AppConfig.isFavoritesIndexShowAutoHeader()) {
			// Keeps rows that share a group name next to each other when the auto header is shown.
			sqlQuery.appendSql("event_type_event_type_category_links.group_name, ");
		}

		// add in order by clauses
		sqlQuery.appendSql(""
				+ "event_type.sort_order, "
				+ "event_type.name_index COLLATE NOCASE, "
				+ "event_type.name_last COLLATE NOCASE");

		// return the sql loader
		return new SqlCursorLoader(context, sqlQuery);
	}


	/**
	 * Table definition
	 */
	static final String TABLE_NAME = "IndexFavorites",
	                    COL_ID = "_id",
	                    COL_SERIAL = "serial",
	                    COL_REC_TIME = "timestamp",
	                    COL_TIMESTAMP = "timestamp",
	                    COL_SYNCHRONISED = "synchronised",
						COL_EXT_SYNCHRONISED = "synchronised_ext",
	                    COL_ACTIVE = "active",
	                    COL_PID = "pid",
	                    COL_NAME = "name";

	/**
	 * Get any records that are unsynchronised that need to be processed
	 * @return get the results of all unsynchronised records
	 */
	public static Cursor getUnsynchronisedFavorites() {
		// Returns an open cursor the caller must close. COL_REC_TIME and COL_TIMESTAMP name the
		// same column.
		return getDatabase3().query(TABLE_NAME,
				new String[]{
						COL_ID,
						COL_SERIAL,
						COL_REC_TIME,
						COL_ACTIVE
				},

				COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0",
				new String[] { currentPid() },
				null, null, null
		);
	}

	/**
	 * Get any records that are externally unsynchronised that need to be processed
	 * @return get the results of all externally unsynchronised records
	 */
	public static Cursor getUnsynchronisedExtFavorites() {
		// Same as above, but selected by the external flag, which upsertFavorite resets to 0 on
		// every save.
		return getDatabase3().query(TABLE_NAME,
				new String[]{
						COL_ID,
						COL_SERIAL,
						COL_REC_TIME,
						COL_ACTIVE
				},

				COL_PID + " = ? AND " + COL_EXT_SYNCHRONISED + "=0",
				new String[] { currentPid() },
				null, null, null
		);
	}

	/**
	 * @param context The context
	 * @param serial The serial of the item
	 * @return true if the item is an active favorite
	 */
	public static boolean isFavorite(Context context, long serial) {
		Cursor c = getDatabase3().query(TABLE_NAME,
				new String[]{
						COL_SERIAL
				},
				COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " >= 1",
				new String[]{ Long.toString(serial), currentPid() },
				null, null, null
		);

		// check the results
		boolean isFavorite = c.moveToFirst();

		// close the cursor
		c.close();
		// Any level of 1 or above counts as a favorite.
		return isFavorite;
	}
}
