/*
 * Ad banner model that also decides which banners belong on a screen. getBannersForPage turns a
 * fragment into a page name, first from its navigation's ad page and otherwise from its fragment
 * class, then turns each matching banner serial from advertising_links into a new instance. Each
 * instance loads its name, link URL and portrait picture URL lazily through a shared hydrator, and
 * download uses getPictureUrl to choose between a remote fetch and a locally stored image.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.events2.Nav;
import app.fragments.AgendaListFragment;
import app.fragments.BaseListFragment2;
import app.fragments.CategoryListFragment;
import app.fragments.EmptyStateListFragment;
import app.fragments.EventCategoryFragment;
import app.fragments.FavoritesFragment;
import app.fragments.IndexListFragment;
import app.fragments.NavigableFragment;
import app.fragments.SerialsFragment;
import app.fragments.VenueCategoryFragment;
import app.util.FileCache;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.SqliteDb;

import java.util.ArrayList;

import net.sqlcipher.SQLException;

public final class PageAdBanner extends DataObject implements Downloadable
{
	public PageAdBanner(long serial)
	{
		super(serial);
	}

	public static ArrayList<Downloadable> getBannersForPage(Context context, Fragment fragment)
	{
		ArrayList<Downloadable> result = new ArrayList<Downloadable>();
		try {
			String pageName = "";
			// A null navigation or an empty ad page leaves pageName empty, which triggers the
			// class-based fallback below.
			if (fragment instanceof NavigableFragment) {
				Nav navigation = ((NavigableFragment)fragment).getNavigation();
				if (navigation!=null) {
					pageName = navigation.getAdPage();
				}
			}
			else if (fragment instanceof BaseListFragment2) {
				Nav np = ((BaseListFragment2)fragment).getNavigation();
				if (np!=null) {
					pageName = np.getAdPage();
				}
			}
			
			if (TextUtils.isEmpty(pageName)) {
				// The first instanceof branch that matches decides the name, so if one of these
				// classes extends another, the subclass has to be tested earlier. If none matches,
				// the query runs with an empty page name.
				if (fragment instanceof AgendaListFragment) {
					pageName = "events_az";
				} else if (fragment instanceof EventCategoryFragment) {
					pageName = "event_categories";
				} else if (fragment instanceof SerialsFragment) {
					pageName = "index_categories";
				} else if (fragment instanceof IndexListFragment) {
						pageName = "indexes";
				} else if (fragment instanceof FavoritesFragment) {
					pageName = "venues";
				} else if (fragment instanceof VenueCategoryFragment) {
					pageName = "venue_categories";
				} else if (fragment instanceof CategoryListFragment) {
					pageName = "attendees";
				} else if (fragment instanceof EmptyStateListFragment) {
					pageName = "favorites";
				}
			}

	        SqliteDb database = DatabaseHelper.getDatabase();
            String sql;
            
	        // Banners are sorted by sort_order only when that column exists in this database, and
	        // by serial otherwise.
	        if (SqliteDb.fieldExists(database, "advertising_banners", "sort_order" )) {
	            sql = "SELECT serial FROM advertising_banners "
	                + " JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ?" + " ORDER BY sort_order";
	        } else {
	            sql = "SELECT serial FROM advertising_banners "
	                + " JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ?" + " ORDER BY serial";
	        }

            // LIKE with no wildcard matches "banner" exactly, apart from ASCII case, in SQLite.
            Cursor c = database.rawQuery( sql, new String[] {pageName, "banner"} );
		    if (c!=null)
            {
                while (c.moveToNext()) 
                {
                    result.add( new PageAdBanner( c.getInt(0) ) );
                }
                c.close();
            }
		} catch (Throwable t) {
			// Any failure is logged and the banners collected so far are returned, so callers
			// always get a list, possibly empty.
			LogUtil.logTraceOrError("Ad", "getBannersForPage()", t);
		}
		
		return result;
	}
	@Override
	public String getTitle()
	{
		ensureLoaded();
		
		return linkUrl;
	}

	@Override
	public void download( Context context, boolean widescreen, boolean isLarge, FileCache.BitmapCallback callback )
	{
		final String pictureUrl = getPictureUrl( widescreen, isLarge );
		
		if ( TextUtils.isEmpty(pictureUrl) )
		{
			// Local fallback used when no picture URL is found, in the same priority as the URL
			// lookup.
			final String localField = widescreen
					? isLarge
							? "ifnull(picture_landscape_dual,picture)"
							: "coalesce(picture_landscape_full,picture_ipad,picture)"
					: "picture";
			
			callback.onBitmapLoaded(null, getImage(localField), false);
		}
		else
			ImageUtil.UrlBitmapLoader.create( pictureUrl, callback ).execute();
	}
	
	private static final ObjectHydrator bannerQuery = new ObjectHydrator( "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url "
			+ " FROM advertising_banners WHERE serial = ?1" ) {

		@Override
		protected void fill(DataObject object, Cursor cursor) throws SQLException {
			PageAdBanner banner = (PageAdBanner) object;

			banner.name = SqliteDb.getStringOrDefault(cursor, 0, null);

			SqliteDb.getStringOrDefault(cursor, 1, null);
			banner.linkUrl = SqliteDb.getStringOrDefault(cursor, 2, null);
			SqliteDb.getDate(cursor, 3);
			SqliteDb.getDate(cursor, 4);
			SqliteDb.getDoubleOrNull(cursor, 5);
			SqliteDb.getDoubleOrNull(cursor, 6);
			
			// A null column becomes "", which makes download use the local image instead of a
			// remote fetch.
			banner.pictureUrl = SqliteDb.getStringOrDefault( cursor, 7, "");
		}

	};
	String linkUrl;
	

	public String getPictureUrl( boolean isLandScape, boolean isLarge )
	{
		// Only a null pictureUrl triggers a lookup, and the variant asked for on that first call
		// is kept: later calls return it whatever orientation they pass. Once fill has run,
		// pictureUrl holds the portrait value or "", so no landscape lookup happens.
		if ( pictureUrl == null )
		{
			this.pictureUrl = getFieldValue(
					isLandScape
							? isLarge
									? "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )"
									: "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)"
							: "picture_url" );
		}

		return pictureUrl;
	}

	@Override
	protected final void loadFields() {
		bannerQuery.hydrate(this);
	}
	@Override
	public String getTableName() {
		return "advertising_banners";
	}
}
