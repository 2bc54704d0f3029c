package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import app.config.AppConfig;
import app.core.MapTileDownloader;
import app.fragments.VenueListFragment;
import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;
import app.util.UniqueStringList;

import bus.EventBus;

import java.io.IOException;

import net.sqlcipher.SQLException;

/**
 * A Map Region or a Map Overlay
 */
public class MapRegion extends DataObject {

    /**
     * Whether an overlay copy is running in this process. Unlike the stored flag, it does not
     * outlive the process.
     */
    private static boolean sOverlayCopyRunning = false;

    /**
     * The order of this list is the cursor column order that getMapRegionString and
     * getDefaultMapRegionSerial rely on when they read by list position. The serial is aliased to
     * _id because Android cursor adapters require that column.
     */
    public static final UniqueStringList columns = new UniqueStringList(
            "map_region.serial _id",
            "map_region.name",
            "map_region.tiles_url",
            "map_region.gps_lat",
            "map_region.gps_long",
            "map_region.zoom_level",
            "map_region.show_main_map",
            "map_region.min_zoom",
            "map_region.max_zoom",
            "map_region.sort_order",
            "map_region.subtitle",
            "map_region.ocean_map",
            "map_region.is_deep_map",
            "map_region.deep_map_centre_id"
    );

    /**
     * @return The cursor to ALL the map regions in the db
     */
    public static Cursor getMapRegionsCursor() {
        // Null is returned when the query throws SQLException, so callers must check before using
        // the cursor.
        Cursor result = null;
        try {
            SqlQuery sql = createMapRegionsQuery();
            result = DatabaseHelper.getDatabase().rawQuery(sql.getSql());
        } catch (SQLException ex) {
            LogUtil.logWarningOrError("MapRegion", "getMapRegionsCursor", ex);
        }
        return result;
    }

    public static SqlCursorLoader createMapRegionsLoader(Context context) {
        SqlQuery sql = createMapRegionsQuery();
        return new SqlCursorLoader(context, sql);
    }

    public static SqlQuery createMapRegionsQuery() {
        SqlQuery result = new SqlQuery();
        // Only regions with show_main_map=1 are listed. Ordering by sort_order, then name, then
        // subtitle makes the first row the default region.
        result.appendSql("SELECT "
                + columns.getColumns()
                +" FROM map_region WHERE map_region.show_main_map=1 "
                + "ORDER BY map_region.sort_order, map_region.name, map_region.subtitle");
        return result;
    }

    /**
     * @param regionSerial The serial for the Map Region or Overlay you wish to find the tileUrl for
     * @return The tileUrl matching the corresponding Map Region or Overlay
     */
    public static String getTilesUrl(long regionSerial) {
        return getMapRegionString(regionSerial, "tiles_url");
    }

    /**
     * @param rawMapName is the name of the packaged map
     * @return The web url to download the map
     */
    public static String getOverlayUrl(String rawMapName) {
         String overlayUrl = null;
        SQLException ex = null;
        SqlQuery sql = null;
        Cursor cursor = null;
        try {
            sql = new SqlQuery();
            // Matches any tiles_url that contains the name followed by a dot, such as
            // ".../harbour.zip". Only the first matching row is used.
            sql.appendSql("SELECT tiles_url FROM map_region WHERE tiles_url LIKE '%" + rawMapName + ".%'");
            cursor = DatabaseHelper.getDatabase().rawQuery(sql);

            if (cursor.moveToFirst()) {
                overlayUrl = cursor.getString(0);
            }
        } catch (SQLException e) {
            ex = e;
            LogUtil.logWarningOrError("MapRegion", "getOverlayUrlFromPackagedMapName", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return overlayUrl;
    }

    /**
     *
     * @param venueId The serial of the Venue in question
     * @return The tileUrl matching the corresponding Map Region or Overlay that the venue points to
     */
    public static String getTilesUrlForVenue(long venueId) {
        // A venue without a link passes -1 on as the region serial.
        return getTilesUrl(getMapRegionSerialForVenue(venueId));
    }

    /**
     * Is the map currently editing an ocean/water map?
     *
     * @return Is current ocean map?
     */
    public static boolean isCurrentOceanMap() {
        return isOceanMap(getCurrentMapRegionSerial());
    }

    /**
     * Is map an ocean/water map?
     *
     * @param regionSerial The id of the map region
     * @return Is current ocean map?
     */
    public static boolean isOceanMap(long regionSerial) {
        // Only the stored value "1" counts as ocean. Any other value, a null, or a region not
        // listed gives false.
        return "1".equals(getMapRegionString(regionSerial, "map_region.ocean_map"));
    }

    /**
     * Determines if a map region is packaged or not
     * <p/>
     * TODO: store reference to packaged in DB?
     *
     * @param ctx Context used to read the assets
     * @param mapName The tiles url of the map region
     * @return Whether a packaged overlay matches the tiles url
     */
    public static boolean isMapRegionPackaged(Context ctx, String mapName) {
        boolean isPackaged = false;

        // If cannot be packaged without a tiles url
        // no point continuing to check
        if (mapName != null) {
            AssetManager assetMngr = ctx.getAssets();

            try {
                String[] filesInMaps = assetMngr.list("overlays");
                for (String mapFile : filesInMaps) {
                    String rawMapName = mapFile.replace(".mp3", "");
                    String overlayUrl = getOverlayUrl(rawMapName);
                    // Comparison is exact against the given tiles url. The loop continues after a
                    // match but cannot reset the result.
                    if (!TextUtils.isEmpty(overlayUrl)) {
                        if (overlayUrl.equals(mapName)) {
                            isPackaged = true;
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.logWarningOrError("MapRegion.isMapRegionPackaged()", "Failed to check assets overlays", e);
            }
        }

        return isPackaged;
    }

    /**
     * Prepares map data for map usage, checking whether to download everything or copy individual overlays/maps
     */
    public static void prepareMapData(Context ctx) {

        // Without OpenGL ES 2 support, maps are neither copied nor downloaded.
        if (!AndroidUtils.supportsGlEs2(ctx)) {
            return;
        }

        // The copy runs once per install. The copying flag is set first, so a call made while a
        // copy is in progress skips it.
        if (AppConfig.isMapsUsePackaged() && !areOverlayFilesCopied() && !sOverlayCopyRunning) {
            sOverlayCopyRunning = true;
            setOverlayFilesCopying(true);

            AssetManager assetMngr = ctx.getAssets();

            try {
                String[] filesInMaps = assetMngr.list("overlays");
                for (String mapFile : filesInMaps) {
                    // Packaged overlay assets carry an extra ".mp3" suffix. For example,
                    // "harbour.mp3" becomes "harbour", which is then matched against tiles_url.
                    String rawMapName = mapFile.replace(".mp3", "");
                    String overlayUrl = getOverlayUrl(rawMapName);
                    if (!TextUtils.isEmpty(overlayUrl)) {
                        // Unzip file from assets to data dir
                        MapTileDownloader.unzipToDir(ctx, assetMngr.open("overlays/" + mapFile), 0L, null, overlayUrl);

                        // Update the map data
                        EventBus.post(new VenueListFragment.RefreshEvent(overlayUrl));
                    }
                }
            } catch (IOException e) {
                LogUtil.logWarningOrError("MapRegion.copyOverlaysToDevice()", "Failed to copy assets overlays", e);
            }

            // Both flags are updated even after an IOException, so a failed copy is not tried
            // again.
            setOverlayFilesCopying(false);
            markOverlayFilesCopied();
            sOverlayCopyRunning = false;
        }

        // See if we are downloading all overlays/maps
        if (AppConfig.isMapsDownloadAllOverlays()) {
            // Query all map regions details from local db
            // and then download any missing map data
            try {
                // Every region listed on the main map is passed to the downloader. An error in any
                // row stops the loop and is only logged, in the outer catch.
                Cursor cursor = getMapRegionsCursor();
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            MapTileDownloader.download(ctx, cursor.getString(cursor.getColumnIndexOrThrow("map_region.tiles_url")), null);
                        }
                    } catch (Throwable t) {
                        try {
                            cursor.close();
                        } catch (Throwable t1) {
                            t.addSuppressed(t1);
                        }
                        throw t;
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogUtil.logWarning("MapRegion", "Error in prepareMapTiles");
            }
        }
    }

    public static void setCurrentMapRegion(long regionSerial) {
        SharedPrefsStore.getDefault().putLong("map_region_serial", regionSerial);
    }

    private static void markOverlayFilesCopied() {
        SharedPrefsStore.getDefault().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", true);
    }

    private static void setOverlayFilesCopying(boolean value) {
        SharedPrefsStore.getDefault().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", value);
    }
    
    private static boolean areOverlayFilesCopied() {
        return SharedPrefsStore.getDefault().getBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", false);
    }
    
    public static boolean isOverlayFilesCopying() {
        return SharedPrefsStore.getDefault().getBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", false);
    }

    public static int getMapRegionCount() {
        Cursor cursor = MapRegion.getMapRegionsCursor();
        int itemNo = cursor.getCount();
        cursor.close();
        return itemNo;
    }

    public static String getMapRegionTitle() {
        final long currMapRegionId = MapRegion.getCurrentMapRegionSerial();
        String name = MapRegion.getMapRegionString(currMapRegionId, "name");
        String subTitle = MapRegion.getMapRegionString(currMapRegionId, "subtitle");
        if (!TextUtils.isEmpty(subTitle)) {
            // Joins the name and subtitle with an en dash. For example, "Hall" and "Level 2"
            // become "Hall – Level 2".
            name = name + " \u2013 " + subTitle;
        }
        return name;
    }

    public static long getCurrentMapRegionSerial() {
        // Uses contains() rather than a default value, so an unset preference falls back to the
        // first listed region instead of serial 0.
        if (SharedPrefsStore.getDefault().contains("map_region_serial")) {
            return SharedPrefsStore.getDefault().getLong("map_region_serial", 0L);
        } else {
            // No map has been set, force getting the default view
            return getDefaultMapRegionSerial();
        }
    }

    public static String getCurrentTilesUrl() {
        return getTilesUrl(getCurrentMapRegionSerial());
    }

    public static long getDefaultMapRegionSerial() {
        // Stays -1 when no region is listed or the query fails.
        long result = -1;
        Cursor cursor = getMapRegionsCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Reading by list position assumes the select lists its columns in the same order
                // as columns.
                result = cursor.getLong(columns.indexOfName("_id"));
            }
            cursor.close();
        }
        return result;
    }

    public static Cursor getMapRegionCursor(long regionSerial) {
        Cursor result = null;
        try {
            SqlQuery sql = createMapRegionQuery(regionSerial);
            result = DatabaseHelper.getDatabase().rawQuery(sql);
        } catch (SQLException ex) {
            LogUtil.logWarningOrError("MapRegion", "getMapRegionCursor", ex);
        }
        return result;
    }

    public static String getVenueMapRegionsQuery(long venueId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(columns.getColumns());
        query.append(" FROM ");
        query.append("map_region");
        query.append(" JOIN ");
        query.append(" venue_map_region_links" + " ON ");
        query.append("venue_map_region_links" + "." + "map_region");
        query.append(" = ");
        query.append("serial");
        // Joins through the link table and keeps only regions that are shown on the main map.
        query.append(" WHERE map_region.show_main_map=1 AND ");
        query.append(" venue_map_region_links" + "." + "venue");
        query.append(" = ");
        query.append(venueId);
        return query.toString();
    }

    /**
     * Regions with show_main_map other than 1 yield no row, so their values read as null.
     */
    public static SqlQuery createMapRegionQuery(long regionSerial) {
        SqlQuery result = new SqlQuery();
        result.appendSql("SELECT "
                + columns.getColumns()
                +" FROM map_region WHERE map_region.show_main_map=1 AND "
                +"serial"
                +"="
                + regionSerial);
        return result;
    }

    /**
     * Gets the Serial of the Map Region which corresponds to the venue serial provided
     *
     * @param mVenueSerial The serial of the Venue in question
     * @return The serial matching the corresponding Map Region
     */
    public static long getMapRegionSerialForVenue(long mVenueSerial) {
        // Stays -1 when there is no link, no database, or a query error. With several links, the
        // first row returned is used, since there is no ORDER BY.
        long result = -1;
        
        SqliteDb db = DatabaseHelper.getDatabase();
        
        if (db != null) {
            Cursor c = null;
            try {
                c = db.rawQuery("SELECT " + "map_region" + " FROM " + "venue_map_region_links"
                        + " WHERE " + "venue" + "=" + mVenueSerial);
                if (c != null && c.moveToFirst()) {
                    result = c.getLong(0);
                }
            } catch (SQLException sqle) {
                LogUtil.logWarningOrError("MapRegion", "getMapRegionSerialFromVenueSerial", sqle);
            } finally {
                DbUtils.closeCursor(c);
            }
        }
        
        return result;
    }

    public static String getMapRegionString(long regionSerial, String columnName) {
        String result = null;
        SqlQuery sql = null;
        Cursor cursor = null;
        // Only columns of the map region projection can be read
        if (columns.indexOfName(columnName) > -1) {
            try {
                sql = createMapRegionQuery(regionSerial);
                cursor = DatabaseHelper.getDatabase().rawQuery(sql);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(columns.indexOfName(columnName));
                }

            } catch (SQLException ex) {
                LogUtil.logWarningOrError("MapRegion", "getMapRegionString", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    @Override
    protected void loadFields() {
        // Instances never load fields. This class is used through its static helpers.
        throw new AbstractMethodError();
    }

    @Override
    protected String getTableName() {
        return "map_region";
    }

}
