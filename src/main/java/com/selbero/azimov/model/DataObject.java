/*
 * Base class for records that are stored in SQLite and identified by a numeric serial. Static
 * helpers map type names, path segments and short codes to subclasses, and build the discover
 * queries that merge event, event_type, venue and advertising_banners rows into one result shape.
 * Instance methods read single columns of the subclass table by serial, load fields lazily through
 * ensureLoaded and loadFields, expand {:selector:} templates, and build cursor loaders for
 * categories, parents, related items and data extensions. Every database access goes through
 * DatabaseHelper.getDatabase(), and when that returns null most methods fall back to a default, an
 * empty loader or null.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.FavoriteUtils;
import app.events2.Nav;
import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;
import app.util.ViewUtil;
import actions.ActionsSource;
import bus.EventBus;
import tasks.TaskWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Subclasses supply getTableName and loadFields; loadFields is expected to fill name, pictureUrl,
 * description and active, which the public getters read only after ensureLoaded.
 */
public abstract class DataObject {
	protected String name;
	protected long serial;
	protected String pictureUrl;
	protected String description;
	protected String originalSerial;
	/**
	 * Set before loadFields runs (see ensureLoaded); reset() clears it so the next getter reloads
	 * from the database.
	 */
	boolean loaded = false;
	protected boolean active = true;

	/**
	 * A serial of -1 marks an object with no row, the same sentinel hasSerial and the lookup
	 * helpers use.
	 */
	protected DataObject() {
		this.loaded = false;
		this.serial = -1;
	}

	public DataObject(long serial) {
		this.serial = serial;
	}

	/**
	 * In the discover query exactly one of the aliases ad, e, et and v is joined per row, so these
	 * expressions pick that row's value; for an unlisted column such as "size" the default yields
	 * "COALESCE(ad.size, e.size, et.size, v.size) size", where an empty string counts as a value,
	 * unlike the coalesce helper used for name and picture_url.
	 */
	public static String columnSelect(String column) {
		switch (column) {
			case "name":
				return coalesce("ad.text", "e.name", "et.name", "v.name") + " name";
			case "picture_url":
				return coalesce("ad.picture_url", "e.picture_big_url", "e.picture_url", "et.picture_big_url", "et.picture_url", "v.picture_big_url", "v.picture_url") + " picture_url";
			case "video_link":
				// One correlated data_extensions subquery per joined table; banners have no video
				// entry, so a banner row gets NULL.
				return "COALESCE((" + dataExtensionQuery("videos", "e.serial", "e")
						+ "),(" + dataExtensionQuery("videos", "et.serial", "et")
						+ "),(" + dataExtensionQuery("videos", "v.serial", "v") + ")) AS video_link";
			case "left_image_url":
				return "e.left_image_url left_image_url";
			default:
				return "COALESCE(ad." + column
						+ ", e." + column
						+ ", et." + column
						+ ", v." + column + ") " + column;
		}
	}

	/**
	 * Returns null for any name not listed; the banner serial is cast to int, so values outside
	 * int range are truncated.
	 */
	public static DataObject createByName(String name, long serial) {
		DataObject obj = null;
		switch (name) {
			case "event":
				obj = new Event(serial);
				break;
			case "attendee":
				obj = new Attendee(serial);
				break;
			case "venue":
				obj = new Venue(serial);
				break;
			case "event_type":
				obj = new EventType(serial);
				break;
			case "advertising_banners":
				obj = new PageAdBanner((int) serial);
				break;
		}

		return obj;
	}

	public static DataObject createFromPath(String objectType, long serial) {
		// Slashes are stripped so a segment like "/venue/" matches "venue"; plural and category
		// names map to the category classes, and anything else returns null.
		objectType = objectType.replace("/", "");

		switch (objectType) {
			case "venue":
				return new Venue(serial);
			case "event_type":
			case "index":
				return new EventType(serial);
			case "attendee":
			case "messages":
				return new Attendee(serial);
			case "event":
				return new Event(serial);
			case "venues":
			case "venue_category":
			case "venue_categories":
				return new VenueCategory(serial);
			case "events":
			case "event_category":
			case "event_categories":
				return new EventCategory(serial);
			case "indexes":
			case "index_categories":
			case "index_category":
				return new EventTypeCategory(serial);
			case "meeting":
				return new Meeting(serial);
			default:
				return null;
		}
	}

	/**
	 * Codes match the type values used by discover_links and discoverSelect ('e', 'et', 'v', 'ad')
	 * plus 'a'; an unknown code is logged and null is returned.
	 */
	public static DataObject createFromCode(String code, long serial) {
		DataObject obj = null;

		switch (code) {
			case "v":
				obj = new Venue(serial);
				break;
			case "et":
				obj = new EventType(serial);
				break;
			case "a":
				obj = new Attendee(serial);
				break;
			case "e":
				obj = new Event(serial);
				break;
			case "ad":
				obj = new PageAdBanner(serial);
				break;
			default:
				LogUtil.logWarning("DataObject", "Object type unknown: " + code);
				break;

		}

		return obj;
	}

	/**
	 * Delegates to each subclass's own lookup; category path types accepted by createFromPath are
	 * not handled here and give -1.
	 */
	public static long findSerialByOriginal(String objectType, String originalSerial) {
		objectType = objectType.replace("/", "");
		switch (objectType) {
			case "venue":
				return Venue.findSerial(originalSerial);
			case "event_type":
			case "index":
				return EventType.getSerialByName(originalSerial);
			case "attendee":
			case "messages":
				return Attendee.getSerialByOriginal(originalSerial);
			case "event":
				return Event.getSerialByName(originalSerial);
			case "meeting":
				return Meeting.findIdByOriginalId(originalSerial);
			default:
				return -1L;
		}
	}

	public static long findSerial(String table, String originalSerial) {
		long serial = -1L;
		if (table != null && originalSerial != null) {
			String tableFixed = null;
			// Maps the argument to a constant string so only these four table names reach the SQL;
			// any other table leaves serial at -1.
			switch (table) {
				case "venue":
					tableFixed = "venue";
					break;
				case "event_type":
					tableFixed = "event_type";
					break;
				case "event":
					tableFixed = "event";
					break;
				case "attendee":
					tableFixed = "attendee";
					break;
			}

			if (tableFixed != null) {
				// quotes are doubled so the value stays a single SQL string literal
				serial = getLongOr("SELECT serial FROM " + tableFixed + " WHERE original_serial = '" + originalSerial.replace("'", "''") + "'", -1L);
			}
		}

		return serial;
	}

	/**
	 * A missing database counts as empty, and the count defaults to 0 when no value is read.
	 */
	public static boolean isTableEmpty(String table) {
		SqliteDb db = DatabaseHelper.getDatabase();
		if (db == null) {
			return true;
		}
		return db.getInteger(table, "count(*)", null, null, null, null, null, 0) <= 0;
	}

	/**
	 * Chains pairs so empty strings fall through: for "a","b","c" the loop gives "a", then
	 * "COALESCE( CASE a WHEN '' THEN null ELSE a END, b )", then wraps that again with c; the last
	 * column is returned even when it is ''. No arguments yields "".
	 */
	private static String coalesce(String... columnNames) {
		String result = "";
		if (columnNames.length == 1) {
			result = columnNames[0];
		} else if (columnNames.length > 1) {
			for (String column : columnNames) {
				if (result.equals("")) {
					result = column;
				} else {
					// Add COALESCE to choose first non-empty value
					result = "COALESCE(" +
							" CASE " + result + " WHEN '' THEN null ELSE " + result + " END, " +
							column + " )";
				}
			}
		}
		return result;
	}

	@Deprecated
	public static String getStringOr(String query, String orElse) {
		return getStringOrDefault(query, orElse, "");
	}

	/**
	 * Yields orElse both when there is no database and when getDouble returns null.
	 */
	static Double getDoubleOr(String query, Double orElse) {
		Double retbc;
		SqliteDb db = DatabaseHelper.getDatabase();
		retbc = db != null ? db.getDouble(query) : null;
		if (retbc == null) {
			retbc = orElse;
		}

		return retbc;
	}

	/**
	 * The value is read as a double and truncated, so 2.9 becomes 2.
	 */
	public static int getIntOr(String query, int orElse) {
		Double vret;
		SqliteDb db = DatabaseHelper.getDatabase();
		vret = db != null ? db.getDouble(query) : null;
		return vret != null ? vret.intValue() : orElse;
	}

	/**
	 * Same double-then-truncate read as getIntOr, giving a long.
	 */
	public static long getLongOr(String query, long orElse) {
		Double dret;
		SqliteDb db = DatabaseHelper.getDatabase();
		dret = db != null ? db.getDouble(query) : null;
		return dret != null ? dret.longValue() : orElse;
	}

	@Deprecated
	public static String getStringOrDefault(String query, String orElse, String defaultEmptyOveride) {
		String retbc;
		SqliteDb db = DatabaseHelper.getDatabase();
		retbc = db != null ? db.getStringRaw(query) : null;
		if (retbc != null) {
			if (retbc.equals("")) {
				retbc = defaultEmptyOveride;
			}
		} else {
			retbc = orElse;
		}

		return retbc;
	}

	/**
	 * Each discover_links row LEFT JOINs at most one target table, chosen by its type code, so the
	 * coalesced columns resolve to that target's values; group_id is inserted into the SQL
	 * unquoted, so it is expected to be a numeric literal.
	 */
	public static Cursor queryDiscoverLinks(SqliteDb db, String group_id) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("dl.type,");
		query.append(columnSelect("serial"));
		query.append(",");
		query.append(columnSelect("name"));
		query.append(",");
		query.append(columnSelect("picture_url"));
		query.append(",");
		query.append(columnSelect("video_link"));
		query.append(",");
		query.append("dl.size,dl.background_url");

		//check if this field exists in this database version
		if (SqliteDb.fieldExists(db, "event", "left_image_url")) {
			query.append(",");
			query.append(columnSelect("left_image_url"));
		}

		query.append(" FROM discover_links dl");
		query.append(" LEFT JOIN event e ON type='e' AND e.serial=dl.serial_ref");

		query.append(" LEFT JOIN event_type et ON type='et' AND et.serial=dl.serial_ref");
		query.append(" LEFT JOIN venue v ON type='v' AND v.serial=dl.serial_ref");
		query.append(" LEFT JOIN advertising_banners ad ON type='ad' AND ad.serial=dl.serial_ref");
		if (!TextUtils.isEmpty(group_id)) {
			query.append(" WHERE dl.group_id=");
			query.append(group_id);
		}


		// RANDOM() shuffles only links that share a sort_order, so their relative order differs
		// between queries; at most 250 rows are returned.
		query.append(" ORDER BY dl.sort_order, RANDOM()");
		query.append(" LIMIT 250");

		return db.rawQuery(query.toString(), null);
	}

	/**
	 * The three selects built by discoverSelect all produce the same nine columns in the same
	 * order, which UNION needs; UNION also drops duplicate rows. Returns null when the query
	 * throws an SQLException.
	 */
	public static Cursor queryDiscoverObjects(SqliteDb db) {
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM ("
					+ discoverSelect("event", "e") + " UNION "
					+ discoverSelect("event_type", "et") + " UNION "
					+ discoverSelect("advertising_banners", "ad")
					+ ")");
			query.append(" ORDER BY discover_sort_order, RANDOM()");
			query.append(" LIMIT 250");
			return db.rawQuery(query.toString(), null);
		} catch (SQLException se) {
			LogUtil.logWarningOrError("DataObject", "EventObj.discoverObjects(topfilter_serial, db)", se);
		}
		return null;
	}

	/**
	 * Builds a correlated subquery: serial_ref is inserted as an SQL expression such as
	 * "e.serial", key and table_name as quoted literals. It returns the value of the first
	 * matching row by sort_order, or its link when value is NULL.
	 */
	public static String dataExtensionQuery(String key, String serial_ref, String table_name) {
		return "SELECT IFNULL(de.value,de.link) FROM data_extensions de" +
				" WHERE de.serial_ref = " + serial_ref +
				" AND de.table_name = '" + table_name + "'" +
				" AND de.key = '" + key + "'" +
				" ORDER BY de.sort_order LIMIT 1";
	}

	/**
	 * Produces one branch of the discover UNION; banners read text and picture_url and put NULL
	 * where the others select a video subquery, so the column count stays the same.
	 */
	private static String discoverSelect(String table_name, String type) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT ");
		List<String> cols = new ArrayList<>(9);
		cols.add("'" + type + "'");
		cols.add("t.serial");
		if (table_name.equals("advertising_banners")) {
			cols.add("t.text");
			cols.add("t.picture_url");
			cols.add("NULL");
		} else {
			cols.add("t.name");
			cols.add("t.picture_big_url");
			cols.add("(" + dataExtensionQuery("videos", "t.serial", type) + ") AS video_link");
		}
		cols.add("t.discover_size");
		cols.add("NULL"); // background image

		//check if this field exists in this database version
		if (table_name.equals("event") && 
				SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "event", "left_image_url")) {
			cols.add("t.left_image_url");
		} else {
			cols.add("NULL");
		}

		// Rows without a discover_sort_order get 999999 and so sort after rows that have a smaller
		// explicit order.
		cols.add("ifnull(t.discover_sort_order,999999) AS discover_sort_order");
		query.append(TextUtils.join(",", cols));
		query.append(" FROM ");
		query.append(table_name);
		query.append(" AS t");
		if (!table_name.equals("advertising_banners")) {
			// The LEFT JOIN keeps rows that have no matching top_filter; no top_filter columns are
			// selected.
			query.append(" LEFT JOIN top_filter ON t.top_filter_ref = top_filter.serial");
		}
		// Rows with a NULL or negative discover_size are excluded, since a comparison with NULL is
		// not true.
		query.append(" WHERE t.discover_size >= 0");
		if (!table_name.equals("advertising_banners")) {
			// Events and event types without a big picture are left out of discover.
			query.append(" AND t.picture_big_url IS NOT NULL AND t.picture_big_url <> ''");
		}
		return query.toString();
	}

	/**
	 * Returns the favorite item count FavoriteUtils reports for this object's type and version.
	 */
	public int getUri() {
		return FavoriteUtils.getItemCountForType(Controller.getApp(), getType(), getVersion());
	}

	protected abstract void loadFields();

	protected abstract String getTableName();

	/**
	 * Reads a blob column for this serial and decodes it; returns null when there is no database,
	 * no blob, or decoding fails. Catching Throwable also covers an OutOfMemoryError on a large
	 * image.
	 */
	public Bitmap getImage(String field) {
		Bitmap bm = null;
		SqliteDb db = getDatabase();
		if (db == null) {
			return null;
		}
		byte[] bb = db.getBlob(getTableName(),
				field,
				"serial = ?", new String[]{String.valueOf(serial)}, null, null, null);
		if (bb != null) {
			try {
				bm = BitmapFactory.decodeByteArray(bb, 0, bb.length);
			} catch (Throwable tr) {
				LogUtil.logTraceOrError("DataObject", "getImage(" + field + ")", tr);
			}
		}
		return bm;
	}

	/**
	 * The default is passed to the database call as its fallback, and is kept unchanged when there
	 * is no database.
	 */
	public Integer getIntegerField(String field, Integer defaultVal) {
		Integer val = defaultVal;
		SqliteDb db = getDatabase();
		if (db != null) {
			val = db.getInteger(getTableName(),
					field,
					"serial = ?", new String[]{String.valueOf(serial)}, null, null, null, val);
		}
		return val;
	}

	/**
	 * Same pattern as getIntegerField, for long columns.
	 */
	public long getLongField(String field, long defaultVal) {
		long val = defaultVal;
		SqliteDb db = getDatabase();
		if (db != null) {
			val = db.getLong(getTableName(),
					field,
					"serial = ?", new String[]{String.valueOf(serial)}, null, null, null, val);
		}
		return val;
	}

	/**
	 * Event types are told apart by substrings of details_display_type, and "et_speak" is tested
	 * before "et_exhib"; types not handled here, including this base class's "DataObject", give
	 * GENERIC.
	 */
	public ViewUtil.PlaceholderType getObjectType() {
		ViewUtil.PlaceholderType placeholderType = ViewUtil.PlaceholderType.GENERIC;

		if (TextUtils.equals(getType(), "event")) {
			placeholderType = ViewUtil.PlaceholderType.EVENT;
		} else if (TextUtils.equals(getType(), "event_type")) {
			String displayType = getDetailsDisplayType();
			if (displayType.contains("et_speak")) {
				placeholderType = ViewUtil.PlaceholderType.SPEAKER;
			} else if (displayType.contains("et_exhib")) {
				placeholderType = ViewUtil.PlaceholderType.EXHIBITOR;
			} else {
				placeholderType = ViewUtil.PlaceholderType.INDEX;
			}
		} else if (TextUtils.equals(getType(), "venue")) {
			placeholderType = ViewUtil.PlaceholderType.VENUE;
		}

		return placeholderType;
	}

	/**
	 * Triggers the lazy load on first access; name stays null if loadFields does not set it.
	 */
	public String name() {
		ensureLoaded();
		return name;
	}

	public long getSerialNumber() {
		return serial;
	}

	public long getSerial() {
		return serial;
	}

	/**
	 * Subclasses may override this; the static helpers always use DatabaseHelper directly.
	 */
	protected SqliteDb getDatabase() {
		return DatabaseHelper.getDatabase();
	}

	public String getFieldValue(String field) {
		return getFieldValueOr(field, null);
	}

	public String getFieldValueOr(String field, String backup) {
		return queryField(field, backup, getTableName(), serial);
	}
	
	/**
	 * The backup goes to the database call and is applied again if the result is null, so null
	 * comes back only when backup is null.
	 */
	public String queryField(String field, String backup, String table, long serialnum) {
		String value = null;
		SqliteDb db = getDatabase();
		if (db != null) {
			value = db.getStringQuery(table, field,
					"serial = ?", new String[]{String.valueOf(serialnum)}, null, null, null, backup);
		}
		if (value == null) {
			value = backup;
		}
		return value;

	}

	public String getDescription() {
		ensureLoaded();
		return description;
	}

	protected void ensureLoaded() {
		// The flag is set before loadFields runs, so a getter called from inside loadFields does
		// not recurse; if loadFields throws, the object stays marked as loaded until reset().
		if (loaded != true) {
			loaded = true;
			loadFields();
		}
	}


	public void reset() {
		loaded = false;
	}

	public boolean isActive() {
		ensureLoaded();
		return active;
	}

	/**
	 * Returns the serial; category, parent, related, data extension and hydrator queries bind this
	 * value, so a subclass overriding it changes which rows those queries find.
	 */
	public long getVersion() {
		return serial;
	}

	public String getPictureUrl() {
		ensureLoaded();
		return pictureUrl;
	}

	public ActionsSource getMetadata() {
		return null;
	}

	public String getSubtitle() {
		return getFieldValueOr("subtitle", "");
	}

	public boolean isType(String type) {
		return getType().equals(type);
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares the runtime class and the serial only, without loading fields.
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		DataObject that = (DataObject) o;

		return serial == that.serial;
	}

	@Override
	public int hashCode() {
		// Combines the serial, truncated to int, with getType.
		int result = (int) serial;
		String type = getType();
		result = 31 * result + (type != null ? type.hashCode() : 0);
		return result;
	}

	/**
	 * Wraps a Nav for this object in a TaskWrapper and posts it on the EventBus; what happens next
	 * depends on the subscribers.
	 */
	public void scheduleLoad() {
		Nav nav = new Nav(this);
		EventBus.post(new TaskWrapper(nav));
	}

	/**
	 * The second argument of getTextOrDefault is executed as raw SQL, so field is passed through
	 * as a complete query; an empty result becomes "".
	 */
	public String getTextOr(String field, String backup) {
		return getTextOrDefault(field, backup, "");
	}

	public String getSerialString() {
		return String.valueOf(serial);
	}

	public String getType() {
		return "DataObject";
	}

	public String getTypeCode() {
		return "do";
	}

	public int getLayoutResource(Context ctx, int type) {
		return 0;
	}

	public String getOriginalSerial() {
		// Cached after the first non-empty read; while the column is empty or null, every call
		// queries again.
		if (TextUtils.isEmpty(originalSerial)) {
			originalSerial = getFieldValue("original_serial");
		}

		return originalSerial;
	}

	public void onStart(Context ctx) {
	}

	public void onStop(Context ctx) {
	}

	/**
	 * event and event_type have their own tables; every other type, including this base class,
	 * uses the venue category tables.
	 */
	public String getCategoryNames() {
		SqlQuery squery = new SqlQuery();

		String categoryTable = null;
		String linksTable = null;
		String objectLinkField = null;
		String linksCategoryReference = null;

		if (getType().equals("event")) {
			categoryTable = "event_category";
			linksTable = "event_event_category_links";
			objectLinkField = "event";
			linksCategoryReference = "event_category";
		} else if (getType().equals("event_type")) {
			categoryTable = "event_type_category";
			linksTable = "event_type_event_type_category_links";
			objectLinkField = "event_type";
			linksCategoryReference = "event_type_category";
		} else {
			categoryTable = "venue_category";
			linksTable = "venue_venue_category_links";
			objectLinkField = "venue";
			linksCategoryReference = "venue_category";
		}

		// group_concat joins the names with ", " and GROUP BY gives one row for this object; with
		// no database the result is "".
		squery.appendSql("SELECT group_concat(cat.name, ', ')");
		squery.appendSql(" FROM " + linksTable + " links");
		squery.appendSql(" JOIN " + categoryTable + " cat ON links." + linksCategoryReference + " = cat.serial");
		squery.appendSql(" WHERE links." + objectLinkField + " = ?1");
		squery.appendSql(" GROUP BY links." + objectLinkField);
		squery.appendSql(" ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");

		squery.addArg(Long.toString(getVersion()));
		SqliteDb db = getDatabase();
		return db != null ? db.getString(squery) : "";
	}

	/**
	 * Builds a loader that lists the parents of this object, with the single ? in each branch
	 * bound to the version.
	 */
	public SqlCursorLoader getParentQuery(Context ctx) {
		SqlQuery query = new SqlQuery();

		query.appendSql("SELECT DISTINCT ");
		if (getType().equals("event")) {
			query.appendSql(Event.getProjection().getColumns());
			query.appendSql(" FROM event");
			query.appendSql(" JOIN event_event_links ON event_event_links.event_parent = event.serial");
			query.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
			query.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

			// Join category tables if needed
			boolean useCategoryColorInSchedule = false;
			// When category colours are enabled, parents are joined to categories with a non-empty
			// background_color; the joins are inner unless left joins are allowed by
			// configuration.
			if (AppConfig.isEnableCategoryColorInSchedule()) {
				useCategoryColorInSchedule = true;

				if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
					query.appendSql(" LEFT");
				}
				query.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
				if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
					query.appendSql(" LEFT");
				}
				query.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
			}

			query.appendSql(" WHERE event_event_links.event_child = ?");

			// Don't add sub-events without category
			if (useCategoryColorInSchedule) {
				query.appendSql(" AND main_event_category.background_color IS NOT NULL");
			}

			query.appendSql(" GROUP BY event.serial");
		} else if (getType().equals("event_type")) {
			query.appendSql(EventType.eventProjection().getColumns());
			query.appendSql(" FROM event_type");
			query.appendSql(" JOIN event_type_event_type_links ON event_type_event_type_links.event_type_parent = event_type.serial");
			query.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
			query.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
			query.appendSql(" WHERE event_type_event_type_links.event_type_child = ?");
			query.appendSql(" GROUP BY event_type.serial");
			query.appendSql(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
		} else if (getType().equals("venue")) {
			// Venues have at most one parent: the result is a single _id row holding parent_ref,
			// and only when parent_ref is positive.
			query.appendSql("venue.parent_ref _id");
			query.appendSql(" FROM venue");
			query.appendSql(" WHERE venue.serial = ?");
			query.appendSql(" AND venue.parent_ref > 0");
		}

		query.addArg(Long.toString(getVersion()));

		return new SqlCursorLoader(ctx, query);
	}

	/**
	 * Resolves one placeholder. With "{:city|Unknown:}" the selector is "city" and the fallback
	 * "Unknown"; a prefix of this object's type code plus "." is removed, so for a code "e" the
	 * selector "e.name" becomes "name".
	 */
	protected String parseMatch(Context ctx, String text, Map<String, String> ignoredValues, String match, String selector, boolean encode) {
		String val = "";

		// Detect fallback selector:
		String fallback = null;
		String[] selectors = selector.split("\\|");
		selector = selectors[0];
		if (selectors.length >= 2) {
			fallback = selectors[1];
		}

		if (selector.startsWith(getTypeCode() + ".")) {
			selector = selector.replace(getTypeCode() + ".", "");
		}

		// Parse any relationships, eg {:event.name:} {:event_type.name:}
		if (selector.indexOf(".") != -1) {
			// Only two-part paths such as "event.name" are resolved; any other dotted form leaves
			// the text unchanged.
			String[] path = selector.split("\\.");
			String objectType = path[0];

			if (objectType.equals("index")) {
				objectType = "event_type";
			}

			if (path.length == 2) {
				text = parseRelatedMatch(text, ignoredValues, match, selector, objectType, path[1], encode);
			}
		} else {
			// Parse any local selectors, eg {:country:}

			SqliteDb db = getDatabase();
			// Order of lookup: an existing column, then "name", then "start_time_display" for
			// events, and finally a data extension with the selector as key.
			boolean exists = SqliteDb.fieldExists(db, getTableName(), selector);

			if (exists) {
				val = getFieldValue(selector);

				if (val == null) {
					val = "";
				}
				if (ignoredValues != null) {
					String toIgnore = ignoredValues.get(selector);
					if (!TextUtils.isEmpty(toIgnore)) {
						// The ignored value is used as a regular expression, and every match of it
						// is removed from the column value.
						val = val.replaceAll(toIgnore, "");
					}
				}
			} else if (selector.equals("name")) {
				val = name();
				if (val == null) {
					// A null name is replaced with the opted-out attendee name.
					val = SemanticsStrings.optedOutAttendeeName();
				}
			} else if ("start_time_display".equals(selector)) {
				if (this instanceof Event) {
					val = ((Event) this).getFormattedDates();
				}
			} else {
				val = getDataExtension(selector);
			}

			// A null value leaves the placeholder in the text; String.replace substitutes every
			// occurrence of the same placeholder at once.
			if (val != null) {
				if (encode) {
					try {
						val = URLEncoder.encode(val, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						LogUtil.logWarningOrError("DataObject", "parseMatch", e);
					}
				}

				text = text.replace(match, val);
			}
		}

		// If the value is blank so far, try the fallback (if it exists)
		if (TextUtils.isEmpty(text) && selectors.length >= 2) {
			text = fallback;
		}

		return text;
	}

	public String parseTemplate(Context context, String text, Map<String, String> ignoredValues, boolean encode) {
		if (text == null) {
			return null;
		}

		// eg: match {:country:} or {:event.name:}
		// URL encoded values = %7B%3A(\w+\.?\w*)%3A%7D
		Pattern pat = Pattern.compile(encode ? "%7B%3A(\\w+\\.?\\w*)%3A%7D" : "\\{:(\\w+[\\.\\|]?\\w*)+:\\}");
		Matcher mat = pat.matcher(text);

		while (mat.find()) {
			String match = mat.group();
			String selector = match.replace(encode ? "%7B%3A" : "{:", "").replace(encode ? "%3A%7D" : ":}", "");

			// "uid" is an alias for the serial column
			if (selector.equals("uid")) {
				selector = "serial";
			}

			text = parseMatch(context, text, ignoredValues, match, selector, encode);
		}

		return text;
	}

	/**
	 * Gets the value of the first data extension with the given key attached to this object.
	 */
	public String getDataExtension(String key) {
		String value = null;
		Cursor c = null;
		SqlQuery query = buildDataExtensionQuery(key);

		try {
			SqliteDb db = getDatabase();
			c = db != null ? db.rawQuery(query) : null;
			if (c != null && c.moveToFirst()) {
				// Column 1 is value in the column list built by buildDataExtensionQuery; any
				// exception is logged at trace level and null is returned, and the cursor is
				// closed in all cases.
				value = c.getString(1);
			}
		} catch (Exception e) {
			LogUtil.logTrace("DataObject", "getDataExtensionByKey: " + e.getMessage());
		} finally {
			DbUtils.closeCursor(c);
		}

		return value;
	}

	/**
	 * Returns an empty loader if either database layer is missing; otherwise the loader covers
	 * every extension row for the key, ordered by sort_order.
	 */
	public SqlCursorLoader getDataExtensionCursor(String key) {
		Context ctx = Controller.getContext();
		SqliteDb db = getDatabase();
		if (db == null) {
			return SqlCursorLoader.createEmpty(ctx);
		}
		SQLiteDatabase database = db.getDatabase();
		if (database == null) {
			return SqlCursorLoader.createEmpty(ctx);
		}

		SqlQuery query = buildDataExtensionQuery(key);

		return new SqlCursorLoader(ctx, query, database);
	}

	protected SqlQuery buildDataExtensionQuery(String key) {
		SqlQuery query = new SqlQuery();
		// sort_order is aliased to _id because Android cursor adapters require an _id column;
		// table_name is bound to the type code and serial_ref to the version.
		query.appendSql("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial");
		query.appendSql(" FROM data_extensions");
		query.appendSql(" WHERE key = ? AND table_name = ? AND serial_ref = ?");
		query.appendSql(" ORDER BY sort_order");

		query.addArg(key);
		query.addArg(getTypeCode());
		query.addArg(Long.toString(getVersion()));

		return query;
	}

	/**
	 * Same three outcomes as the static getStringOrDefault, using this object's database.
	 */
	public String getTextOrDefault(String query, String orElse, String defaultEmptyOveride) {
		String retbc;
		SqliteDb db = getDatabase();
		retbc = db != null ? db.getStringRaw(query) : null;
		if (retbc != null) {
			if (retbc.equals("")) {
				retbc = defaultEmptyOveride;
			}
		} else {
			retbc = orElse;
		}

		return retbc;
	}

	/**
	 * The all_links self-join counts, for each category of this object, how many objects are
	 * linked to it overall, so a category linked to three events gets num 3.
	 */
	public SqlCursorLoader getCategoriesCursor(Context ctx) {
		SqlQuery squery = new SqlQuery();

		String categoryTable = null;
		String linksTable = null;
		String objectLinkField = null;
		String linksCategoryReference = null;
		String queryParts = "";

		if (getType().equals("event")) {
			categoryTable = "event_category";
			linksTable = "event_event_category_links";
			objectLinkField = "event";
			linksCategoryReference = "event_category";

			// The show_on_detail filter is applied only to events, and only when that column
			// exists in this database.
			if (SqliteDb.fieldExistsDefault("event_category", "show_on_detail")) {
				queryParts += " AND cat.show_on_detail = 1";
			}

		} else if (getType().equals("event_type")) {
			categoryTable = "event_type_category";
			linksTable = "event_type_event_type_category_links";
			objectLinkField = "event_type";
			linksCategoryReference = "event_type_category";
		} else {
			categoryTable = "venue_category";
			linksTable = "venue_venue_category_links";
			objectLinkField = "venue";
			linksCategoryReference = "venue_category";
		}

		squery.appendSql("SELECT DISTINCT cat.serial AS _id, count(all_links." + objectLinkField + ") as num, cat.name, cat.picture_url");
		squery.appendSql(" FROM " + linksTable + " links");
		squery.appendSql(" JOIN " + categoryTable + " cat ON links." + linksCategoryReference + " = cat.serial");
		squery.appendSql(" LEFT JOIN " + linksTable + " all_links ON all_links." + linksCategoryReference + " = cat.serial");
		squery.appendSql(" WHERE links." + objectLinkField + " = ?1");

		squery.appendSql(queryParts);

		squery.appendSql(" GROUP BY cat.serial ");
		squery.appendSql(" ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");

		squery.addArg(Long.toString(getVersion()));

		SqliteDb db = DatabaseHelper.getDatabase();
		return db != null ? new SqlCursorLoader(ctx, squery, db.getDatabase()) : SqlCursorLoader.createEmpty(ctx);
	}

	/**
	 * Replaces the placeholder only when the related type names this object's own type, so
	 * "{:event.name:}" on an event reads its own name column and is left in place on other types.
	 * Ignored values are looked up by the full selector, such as "event.name", and an empty value
	 * leaves the placeholder.
	 */
	protected String parseRelatedMatch(String text, Map<String, String> ignoredValues, String match, String selector, String objectType, String fieldName, boolean encode) {
		if (("event".equals(objectType) && isType("event")) ||
				("venue".equals(objectType) && isType("venue")) ||
				("event_type".equals(objectType) && isType("event_type"))) {

			String val = getFieldValue(fieldName);
			if (AndroidUtils.hasText(val)) {
				if (AndroidUtils.hasEntries(ignoredValues)) {
					String toIgnore = ignoredValues.get(selector);
					if (AndroidUtils.hasText(toIgnore)) {
						val = val.replaceAll(toIgnore, "");
					}
				}
				if (encode) {
					try {
						val = URLEncoder.encode(val, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						LogUtil.logDebug("DataObject", "parseMatch: UnsupportedEncodingException when encoding column value.");
					}
				}
				text = text.replace(match, val);

			}
		}

		return text;
	}

	public SqlCursorLoader getRelatedCursor(Context ctx) {
		String queryStr = null;
		String[] args = null;

		// The related ids from Event are inserted into IN (...) as they are, so they are expected
		// to be a comma-separated list of serials; nothing is queried when the list is empty.
		if (getType().equals("event")) {
			String ids = ((Event) this).getRelatedEvents();
			if (!TextUtils.isEmpty(ids)) {
				queryStr = "SELECT " + Event.getProjection().getColumns() + " FROM event";
				queryStr += " LEFT JOIN venue ON event.venue = venue.serial";
				queryStr += " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";
				queryStr += " WHERE event.serial IN (" + ids + ")";
				queryStr += "  ORDER BY event.time_start";
			}

		} else if (getType().equals("venue") && SqliteDb.tableExists(getDatabase(), "venue_related_venue_links")) {
			queryStr = "select related_venue as _id from venue_related_venue_links where venue = ?1";
			args = new String[]{Long.toString(getVersion())};
		}

		SqliteDb db = getDatabase();
		// Returns null, not an empty loader, when there is no database or no query applies to this
		// type.
		return db != null && queryStr != null ? new SqlCursorLoader(ctx, db.getDatabase(), queryStr, args) : null;
	}

	public String getExtraInfo() {
		return "";
	}

	public int getExtraCount() {
		return 0;
	}

	/**
	 * Reads the serial column of this object's row; the default -1 is returned when there is no
	 * row or no database.
	 */
	public boolean hasSerial() {
		return getLongField("serial", -1L) != -1L;
	}

	public boolean isFavorite() {
		return false;
	}

	/**
	 * Falls back to the type code when the column is missing or null.
	 */
	public String getDetailsDisplayType() {
		return getFieldValueOr("details_display_type", getTypeCode());
	}

	/**
	 * Holds a fixed SQL string shared by the hydrators.
	 */
	static class QueryHolder {
		protected final String query;

		QueryHolder(String val) {
			query = val;
		}
	}

	/**
	 * Subclasses supply the query and fill; hydrate binds the version as the only argument, fills
	 * from the first row only, leaves the object untouched when there is no row or no database,
	 * and logs and swallows any error. The cursor is closed by try-with-resources.
	 */
	protected abstract static class ObjectHydrator extends QueryHolder {

		protected ObjectHydrator(String string) {
			super(string);
		}

		/**
		 * Override when the query needs more than the single version argument.
		 */
		protected String[] getQueryArgs(DataObject object) {
			return new String[]{Long.toString(object.getVersion())};
		}

		protected SQLiteDatabase getDatabase() {
			SqliteDb adb = DatabaseHelper.getDatabase();
			return adb != null ? adb.getDatabase() : null;
		}

		public void hydrate(DataObject object) {
			SQLiteDatabase db = getDatabase();
			if (db == null) {
				return;
			}

			try (Cursor c = db.rawQuery(query, getQueryArgs(object))) {
				if (c != null && c.moveToFirst()) {
					fill(object, c);
				}
			} catch (Throwable tr) {
				LogUtil.logTraceOrError("DataObject", getLogTag(object), tr);
			}
		}

		protected String getLogTag(DataObject object) {
			return "hydrate( " + object.getVersion() + " )";
		}

		/**
		 * Called only with a cursor already positioned on its first row.
		 */
		protected abstract void fill(DataObject object, Cursor c) throws SQLException;
	}
}
