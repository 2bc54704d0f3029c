/*
 * Venue model plus static SQL builders that list venues for category lists, map regions and id
 * sets. Instances load their basic fields lazily through a VenueQuery hydrator, read other columns
 * on demand through field lookups, and build loaders for the venue's events, event types and child
 * venues. Many builders first probe the schema for optional tables and columns such as
 * venue_venue_category_links, show_whatson, Allowed and is_floorplan, and add joins or filters
 * only when these exist. Several instance queries key on getVersion() rather than serial.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.EventFavorites;
import app.data2.IndexFavoritesDao;
import app.data2.VenueFavorites;
import app.fragments.VenueListFragment;
import app.social.types.VisibilityState;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;

import java.util.Date;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

public class Venue extends DataObject
{
	public Venue(long serial)
	{
		super(serial);
	}
	public static String getNameFallback() {
		return SemanticsStrings.venueNameFallback();
	}
	
	/**
	 * A categoryRef of -1 lists top-level venues; otherwise venues in that category are found
	 * through the link table when it exists and has rows, and through venue_category_ref when it
	 * is missing or empty.
	 */
	public static SqlCursorLoader buildVenueCursor(Context context, final long categoryRef) {
		SqlQuery query = new SqlQuery();
		query.appendSql("SELECT serial as _id FROM venue");
		
		if (categoryRef != -1) {
		    SqliteDb database = DatabaseHelper.getDatabase();
            boolean venueCategoryLinksTableExist = SqliteDb.tableExistsCached( database, "venue_venue_category_links" );
			boolean useVenueCategoryLinks = venueCategoryLinksTableExist && database.count("venue_venue_category_links") > 0;
			if (useVenueCategoryLinks) {
				query.appendSql( " JOIN venue_venue_category_links ON venue_venue_category_links.venue=venue.serial" );
				query.appendSql( " WHERE venue_venue_category_links.venue_category=?" );
				query.addArg( String.valueOf( categoryRef ) );
			}
			else {
				query.appendSql( " WHERE venue_category_ref=?" );
				query.addArg( String.valueOf( categoryRef ) );
			}
		}
		else {
			query.appendSql(" WHERE (parent_ref=0 OR parent_ref IS NULL) ");
		}
		
		// Every branch above ends with a WHERE clause, so this AND can always be appended.
		if (SqliteDb.fieldExistsDefault("venue", "show_whatson")) {
			query.appendSql(" AND show_whatson = 1");
		}
		query.appendSql(" ORDER BY name");
		return new SqlCursorLoader(context, query);
	}

	/**
	 * A null or empty set yields "IN ()", which SQLite accepts and which matches no rows.
	 */
	public static SqlCursorLoader buildSerialInCursor(Context context, Set<Long> serials) {
		SqlQuery query = new SqlQuery();
		final String sql = "SELECT serial as _id FROM venue WHERE serial IN (" +
				(serials == null ? "" : TextUtils.join(",", serials)) + ")";
		query.appendSql(sql);
		query.appendSql(" ORDER BY name");
		return new SqlCursorLoader(context, query);
	}

	/**
	 * True only when the coordinates pass toLatLng and the address is non-empty.
	 */
	public static boolean hasLocation(Double lat, Double lng, String address) {
		LatLng latLng = toLatLng(lat, lng);
		return latLng != null && !TextUtils.isEmpty(address);
	}	
	
	/**
	 * A zero in either coordinate counts as missing, so lat 0.0 with lng 10.0 gives null just as a
	 * null value does.
	 */
	public static LatLng toLatLng(Double lat, Double lng) {
		LatLng result = null;
		
		if (lat!=null && lng !=null && lat!=0 && lng!=0) {
			result = new LatLng(lat, lng);
		}
		
		return result;
	}
	
	public static SqlCursorLoader buildRegionCursor(final Context context, final Date date, final long mapRegionRef, final float zoom, final LatLngBounds bounds) {
		SqlQuery query = buildRegionQuery(context, date, mapRegionRef, zoom, bounds);
		
		return new SqlCursorLoader(context, query);
	}

	/**
	 * Joins come first and every filter is appended as an AND after "WHERE 1", so each filter can
	 * be switched on alone; DISTINCT collapses the duplicate venue rows that the event and event
	 * type joins produce.
	 */
	public static SqlQuery buildRegionQuery(final Context context, final Date date, final long mapRegionRef, final Float zoom,
			final LatLngBounds bounds) {

		final SqlQuery query = new SqlQuery();
		query.appendSql("SELECT DISTINCT(v.serial) AS venue FROM venue v");
		
		final boolean useStartTime = (date != null);
		final boolean useRegion = (mapRegionRef != -1);

		if (useStartTime) {
			query.appendSql(" LEFT JOIN event e ON e.venue=v.serial");
		}
		if (useRegion) {
			query.appendSql(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");
		}
		final boolean favoritesOnly = VenueListFragment.isShowFavoritesOnly();
		if (favoritesOnly) {
			// The favorites filter needs the event join, which is skipped here when the date
			// branch already added it under the same alias e.
			if (date == null) {
				query.appendSql(" LEFT JOIN event e ON e.venue=v.serial");
			}
			query.appendSql(" LEFT JOIN event_type et ON et.venue_ref=v.serial");
		}
		query.appendSql(" WHERE 1");
		if (useRegion) {
    		query.appendSql( " AND vmrl.map_region="+mapRegionRef );
		}
		// Unless MapRegion.isOceanMap returns true for this region, only venues without a parent
		// are kept.
		if ( !MapRegion.isOceanMap(mapRegionRef)) {
			query.appendSql(" AND (IFNULL(v.parent_ref,0) == 0 OR v.parent_ref == '')");
		}
		
		query.appendSql(buildCategoryFilter(context));
		
		// Only favorite venues, events and index items
		if ( favoritesOnly ) {
			query.appendSql(" AND ( " + "v.serial IN (" + VenueFavorites.buildFavoriteSelection() + ") " 
					+ " OR e.serial IN (" + EventFavorites.getColumns() + ") " 
					+ " OR et.serial IN (" + IndexFavoritesDao.getActiveSerials() + ")" + " )");
		}
		
		// The window covers one day from the given instant, for example 10:00 up to but excluding
		// 10:00 the next day; these are the only bound arguments, so ?1 and ?2 map to them.
		if (date != null) {
    		query.appendSql( " AND e.time_start >= ?1 AND e.time_start < ?2");
    		query.addArg( SqliteDb.formatDate(date));
    		query.addArg( SqliteDb.formatDate(new Date( date.getTime()+ DateUtils.DAY_IN_MILLIS)));
		}
		
		// Empty or null min_zoom and max_zoom default to 0 and 23, so a venue with min_zoom '' and
		// max_zoom 10 is dropped at zoom 12 but kept at zoom 8.
		if (zoom != null) {
            query.appendSql( " AND IFNULL(CASE v.min_zoom WHEN '' THEN null ELSE v.min_zoom END, 0) <=" +zoom+" AND IFNULL(CASE v.max_zoom WHEN '' THEN null ELSE v.max_zoom END, 23) >="+zoom );
		}

		// Keeps venues whose coordinates lie inside the rectangle between the southwest and
		// northeast corners, edges included.
		if (bounds != null) {
			double l = bounds.southwest.longitude,
			       r = bounds.northeast.longitude,
			       t = bounds.southwest.latitude,
			       b = bounds.northeast.latitude;
			query.appendSql("" +
					" AND v.gps_long >= " + l +
					" AND v.gps_long <= " + r + 
					" AND v.gps_lat >= " + t +
					" AND v.gps_lat <= " + b
					);
		}
		
		if (SqliteDb.fieldExistsDefault("venue", "show_whatson")) {
			query.appendSql(" AND show_whatson = 1");
		}
		return query;
    }
	
	/**
	 * Joins the selected category ids with OR inside one AND group; for ids 3 and 7 the result is
	 * " AND (  v.venue_category_ref=3  OR  v.venue_category_ref=7  ) ", and no selection returns
	 * "" so nothing is filtered. The alias v ties it to queries that name the venue table v.
	 */
	public static String buildCategoryFilter(Context context) {

		String categoryFilters = "";
		for (Long filter: VenueCategory.getSelectedIds(context)) {
			if (!categoryFilters.equals("")) {
				categoryFilters += " OR ";
			} 
			categoryFilters += " v.venue_category_ref=" + filter + " ";
		}

		if (!categoryFilters.equals("")) {
			categoryFilters = " AND ( " + categoryFilters + " ) ";
		}

		LogUtil.logInfo("Venue", "Filters=" + categoryFilters);
		
		return categoryFilters;
	}
	
	
	/**
	 * Returns null when no venue has this serial.
	 */
	public static String getOriginalSerial(long serial) {
		String sql = "SELECT original_serial FROM venue WHERE serial = '" + serial  + "'";
		
		return DataObject.getStringOr(sql, null);
	}

	public static long findSerial(String venue) {
		return DataObject.findSerial("venue", venue);
	}
	
	/**
	 * Copies the row into the fields by column position, so its indexes must follow the select
	 * list in venueQuery.
	 */
	private static class VenueQuery extends ObjectHydrator {
		protected VenueQuery(String query) {
			super(query);
		}
		@Override
		protected void fill(DataObject object, Cursor cursor) throws SQLException {
			Venue o = (Venue) object;
			
			o.name = SqliteDb.getStringOrDefault(cursor, 0, null);
			o.street = SqliteDb.getStringOrDefault(cursor, 1, null);
			o.latitude = SqliteDb.getDoubleOrNull(cursor, 2);
			o.longitude = SqliteDb.getDoubleOrNull(cursor, 3);
			o.pictureUrl = SqliteDb.getStringOrDefault(cursor, 4, null);
			o.description = SqliteDb.getStringOrDefault(cursor, 5, null);
		}
	}
	
    /**
     * Both %s placeholders are filled by String.format in loadFields; with empty strings they
     * leave the plain single-row query keyed by ?1.
     */
    private String venueQuery = "SELECT name, address_street, gps_lat, gps_long, picture_url, picture_big_url %s  FROM venue %s WHERE serial = ?1";
    String street;
	Double latitude;
	Double longitude;
	
    public Double getLatitude() {
		ensureLoaded();
		return latitude;
	}
	
	public Double getLongitude() {
		ensureLoaded();
		return longitude;
	}
	
    /**
     * Requires a non-empty formatted address as well as usable coordinates.
     */
    public boolean hasCoordinates() {
    	return hasLocation(getLatitude(), getLongitude(), getFullAddress());
    }
	
    /**
     * The column check runs first, and the && stops before is_floorplan is read on databases that
     * lack it.
     */
    public boolean isFloorplan(Context context) {
        return SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "venue", "is_floorplan") && getIntegerField("is_floorplan", 0) > 0;
    }
    
    public LatLng getLatLng() {
    	ensureLoaded();
    	return toLatLng(latitude, longitude);
    }
    
	/**
	 * Null when the column is empty or does not parse as a float.
	 */
	public Float getMaxZoom() {
		String value = getFieldValue("max_zoom");
		
		if (!TextUtils.isEmpty(value)) {
			try {
				return Float.parseFloat(value);
			} catch (NumberFormatException e) {
				// not a number, no max zoom
			}
		}
		
		return null;
	}

	public String getPinPictureUrl() {
		return getFieldValue("pin_picture_url");
	}
	
	
	/**
	 * Returns the serial of the event type linked to this venue, or 0 if there is not exactly one.
	 */
	public long getRelatedIndexSerial()
	{
		long relatedIndexSerial = 0;

        // Any query error is logged and leaves the result at 0.
        try
        {
            Cursor cursorIndexSerial = DatabaseHelper.getDatabase().rawQuery("SELECT et.serial FROM event_type et JOIN venue v ON et.venue_ref=v.serial WHERE v.serial=" + getVersion());
            if (cursorIndexSerial.getCount() == 1) {
                cursorIndexSerial.moveToFirst();
                relatedIndexSerial = cursorIndexSerial.getLong(0);
            }
            cursorIndexSerial.close();
        }
        catch (Throwable t)
        {
            LogUtil.logWarning( "Venue.relatedIndexSerial()", t.toString() );
        }

		return relatedIndexSerial;
	}
	
	/**
	 * Binds getVersion() to ?1 of getSubvenuesQuery, listing child venues by name ignoring case;
	 * on any error an empty loader is returned so callers still get one to attach.
	 */
	public final SqlCursorLoader buildSubvenuesLoader(Context context)
	{
        try
        {
            return new SqlCursorLoader( context, DatabaseHelper.getDatabase().getDatabase(), getSubvenuesQuery(), new String[] { String.valueOf( getVersion() ) } );
        }
        catch ( Throwable t )
        {
            LogUtil.logWarning( "Venue.subvenuesCursorLoader()", t.toString() );
            return SqlCursorLoader.createEmpty(context);
        }
	}

	/**
	 * The value is read as a double and truncated, so 12.0 becomes 12; a missing venue gives -1.
	 */
	public int getVenueCategoryRef() {
		final String sql = "SELECT venue_category_ref FROM venue WHERE serial = " + getVersion();

		return DataObject.getDoubleOr(sql, -1.0).intValue();
	}
	
	@Override
	public boolean isFavorite() {
		Context context = Controller.getAppContext();
		return VenueFavorites.isVenueFavorite(context, serial );
	}
	
	@Override
	public int getLayoutResource(Context context, int index) {
		return VenueFavorites.cycleVenueFavoriteState(context, this, index);
	}
	
	/**
	 * With venue fallthrough enabled, a venue linked to exactly one event type of the same name
	 * loads that event type instead of itself; the && checks the serial first, so a serial of 0
	 * never reaches the name comparison.
	 */
	@Override
	public void scheduleLoad() {
		if (AppConfig.isVenueFallthroughToEventType()) {
			long relatedIndexSerial = getRelatedIndexSerial();
			DataObject relatedIndexObject = new EventType(relatedIndexSerial);
			
			if (relatedIndexSerial > 0 && name().equals(relatedIndexObject.name())) {
				relatedIndexObject.scheduleLoad();
				return;
			}
		}
		
		super.scheduleLoad();
	}
	
	@Override
	public void onStart(Context context) {
		VenueFavorites.removeVenueFavorite( serial );
	}
	
	@Override
	public void onStop(Context context) {
		VenueFavorites.addVenueFavorite(this);
	}
	
	@Override
    public String getSubtitle() {
    	return getFieldValueOr( "subtitle", "");
    }
	
    /**
     * Builds up to three lines (street; city and province; country and zip), adding ", " only when
     * both parts of a line are present and a newline only when text precedes it. For example an
     * empty street, city Lyon, no province, country France and zip 69001 give "Lyon\nFrance,
     * 69001". getStreet never returns null, which the StringBuilder constructor relies on.
     */
    public final String getFullAddress() {
		final String address = getStreet();

		final String city = getCity();
		final String provinceState = getProvince();
		final String country = getCountry();
		final String zip = getZip();
		
		StringBuilder complexAddress = new StringBuilder(address);
		
		boolean hasCityProvince = !city.equals("") || !provinceState.equals("");

		if (hasCityProvince) {
			if (!address.equals("")) {
				complexAddress.append("\n");
			}
			
			if (!city.equals("") && !provinceState.equals("")) {
				complexAddress.append(city);
				complexAddress.append(", ");
				complexAddress.append(provinceState);
			}
			else {
				complexAddress.append(city);
				complexAddress.append(provinceState);
			}
		}
		
		boolean hasCountryZip = !country.equals("") || !zip.equals("");
		if (hasCountryZip) {
			if (!complexAddress.toString().equals("")) {
				complexAddress.append("\n");
			}
			
			if (!country.equals("") && !zip.equals("")) {
				complexAddress.append(country);
				complexAddress.append(", ");
				complexAddress.append(zip);
			}
			else {
				complexAddress.append(country);
				complexAddress.append(zip);
			}
		}
    	
		return complexAddress.toString();
    }
	
    /**
     * Each address part defaults to "" so getFullAddress can use equals without null checks.
     */
    public String getCity() {
    	return getFieldValueOr( "address_city", "");
    }
    
    public String getCountry() {
    	return getFieldValueOr( "address_country", "");
    }

    public String getProvince() {
    	return getFieldValueOr( "address_province", "");
    }
    
    public String getZip() {
    	return getFieldValueOr( "address_zip", "");
    }
	
    public String getStreet() {
		ensureLoaded();
		
		return street == null ? "" : street;
    }

	@Override
	protected final void loadFields() {
		// A new VenueQuery is built from the formatted template on every load.
		String query = String.format( venueQuery, "", "" );
		VenueQuery record = new VenueQuery(query);
		record.hydrate(this);
	}
	
	/**
	 * Counts events at this venue and, with includeChildren, at venues whose parent_ref is this
	 * one; the second ? receives the same value. Returns 0 when there is no database or the query
	 * throws one of the caught exceptions, and the cursor is closed in every case.
	 */
	public final int countEvents(boolean includeChildren) {
		SqliteDb database = DatabaseHelper.getDatabase();
		int result = 0;
		if (database != null) {
			String sql = "SELECT COUNT(e.serial) FROM event e JOIN venue v ON e.venue=v.serial WHERE v.serial=?";
			if (includeChildren) {
				sql += " OR v.serial IN ( SELECT v_child.serial FROM venue v_child WHERE v_child.parent_ref=?)";
			}
			
			String version = String.valueOf( getVersion() );
			String args[] = includeChildren ? new String[] { version, version } : new String[] { version };
			
			Cursor cursor = null;
			try {
				cursor = database.rawQuery( sql, args );
				// The aggregate yields a single row, so the loop keeps that one count.
				while (cursor.moveToNext()) {
					result = cursor.getInt( 0 );
				}
			}
			catch (SQLiteException | IllegalStateException sqe) {
				LogUtil.logDebug("Venue", "nb_events: " + sqe.toString());
			}
			finally {
				DbUtils.closeCursor( cursor );
			}
		}
		return result;
	}
	
	/**
	 * Lists the event types at this venue, one row per type through GROUP BY even when it has
	 * several category links, ordered by category sort order, group name and category name, then
	 * by the type's own sort order and name ignoring case.
	 */
	public SqlCursorLoader buildCategoryCursor(Context context) {
		SqlQuery query = new SqlQuery();
		query.appendSql( "SELECT DISTINCT " + EventType.projection.getColumns() + " FROM event_type");
		query.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type" );
		query.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category" );
		query.appendSql( " WHERE event_type.venue_ref = ? " );
		query.appendSql(" GROUP BY event_type.serial" );
		query.appendSql(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name COLLATE NOCASE");
		query.addArg( Long.toString( getVersion() ) );
		return new SqlCursorLoader(context, query);
	}
	
	public final SqlCursorLoader buildEventCursor(Context context) {
		SqlQuery query = new SqlQuery();
		
		final boolean hasAllowed = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "Allowed" );
		final String allowedProjection = ( hasAllowed ? ", allowed" : "" );

		query.appendSql( "SELECT DISTINCT " + Event.getProjection().getColumns() + allowedProjection + " FROM event");
		query.appendSql(" LEFT JOIN venue ON event.venue = venue.serial" );
		query.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial" );
		
		// Without the LEFT option these are inner joins, so events with no category that has a
		// non-empty background_color are left out.
		if ( AppConfig.isEnableCategoryColorInSchedule() )
		{
			if ( AppConfig.isCategoryColorInScheduleAllowLeftJoin() )
				query.appendSql( " LEFT" );

			query.appendSql( " JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial" );

			if ( AppConfig.isCategoryColorInScheduleAllowLeftJoin() )
				query.appendSql( " LEFT" );

			query.appendSql( " JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''" );
		}

		// The Allowed projection, join and filter are added only when that table exists; rows
		// marked invisible are dropped while rows with no Allowed entry are kept.
		if ( hasAllowed )
			query.appendSql( " LEFT JOIN Allowed ON id = event.serial AND type = 'event'" );

		// For a floorplan the events of its child venues are listed instead of its own.
		if (isFloorplan(context)) {
			query.appendSql(" WHERE venue.parent_ref = ?");
		}
		else {
			query.appendSql(" WHERE venue.serial = ?");
		}


		if ( AppConfig.isVenueFilterShowWhatson() )
		{
			query.appendSql( " AND event.show_whatson = 1 " );
		}

		if ( hasAllowed )
			query.appendSql( " AND (allowed != "+VisibilityState.invisible.getColumnValue()+" OR allowed IS NULL)" );
		
		query.appendSql( " GROUP BY event.serial" );
		query.appendSql( " ORDER BY event.time_start" );
		// The single ? above receives this value; the LIMIT from configuration is inlined after
		// it.
		query.addArg( Long.toString( getVersion() ) );
		query.appendSql( " LIMIT " + AppConfig.venueEventsQueryLimit() );

		return new SqlCursorLoader(context, query);

	}
    /**
     * This returns the current event, or -1 if it is none. 
     * The logic is: 
     * e.time_start <= now() && now() <= e.time_stop, return first match
     * else, return -1;
     */
	public long getCurrentEventSerial() {
		long result = -1;
		try
		{
			SqliteDb database = DatabaseHelper.getDatabase();
			// datetime('now') is SQLite's current UTC time as YYYY-MM-DD HH:MM:SS text; LIMIT 1
			// without ORDER BY returns whichever match SQLite reaches first.
			Cursor cursor = database.rawQuery(
					"SELECT e.serial FROM event e JOIN venue v ON e.venue = v.serial AND e.time_start <= datetime('now') AND datetime('now') <= e.time_stop WHERE v.serial = "
							+ getVersion() + " LIMIT 1");

			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception t) {
			// Errors are logged and -1 is returned.
			LogUtil.logTraceOrError("Venue", "getCurrentEventSerial()", t);
		}
		return result;
	}

	private String getSubvenuesQuery() {
		return "select serial as _id from venue where parent_ref = ?1 ORDER BY name COLLATE NOCASE";
	}
	
	@Override
	public String getType() {
		return "venue";
	}

	@Override
	public String getTypeCode() {
		return "v";
	}
	
	@Override
	public String getExtraInfo() {
		return "/venue";
	}

	@Override
	public String getTableName() {
		return "venue";
	}
}
