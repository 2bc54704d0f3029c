/*
 * Represents one row of advertising_banners. loadFields fills the name, link URL and portrait
 * picture URL through a static hydrator shared by every instance, and getTitle returns the link
 * URL once the row is loaded. download either hands a remote picture URL to an asynchronous bitmap
 * loader or, when no URL is available, passes an image read from a local column straight to the
 * callback.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.FileCache;
import app.util.ImageUtil;
import app.util.SqliteDb;

import net.sqlcipher.SQLException;

public class AdBanner extends DataObject implements Downloadable
{
	public AdBanner(long serial)
	{
		super(serial);
	}

	@Override
	public String getTitle()
	{
		ensureLoaded();
		
		return linkUrl;
	}

	@Override
	public void download(Context context, boolean widescreen, boolean isLarge, FileCache.BitmapCallback callback)
	{
		final String pictureUrl = getPictureUrl( widescreen, isLarge );
		
		if ( TextUtils.isEmpty(pictureUrl) )
		{
			// An empty or null URL falls back to image columns stored in the row, in the same
			// priority as the URL lookup: large widescreen tries the dual landscape picture and
			// then the plain one, while other widescreen tries full landscape, then the tablet
			// picture, then the plain one.
			final String localField = widescreen
					? isLarge
							? "ifnull(picture_landscape_dual,picture)"
							: "coalesce(picture_landscape_full,picture_ipad,picture)"
					: "picture";
			
			// In this branch the callback runs before download returns.
			callback.onBitmapLoaded(null, getImage(localField), false);
		}
		else
			ImageUtil.UrlBitmapLoader.create( pictureUrl, callback ).execute();
	}
	
	/**
	 * fill reads the result by column index, so the select list and the indexes below must change
	 * together.
	 */
	private static final ObjectHydrator bannerQuery = new ObjectHydrator( "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url "
			+ " FROM advertising_banners WHERE serial = ?1" ) {

		@Override
		protected void fill(DataObject object, Cursor cursor) throws SQLException {
			AdBanner banner = (AdBanner) object;

			banner.name = SqliteDb.getStringOrDefault(cursor, 0, null);

			SqliteDb.getStringOrDefault(cursor, 1, null);
			banner.linkUrl = SqliteDb.getStringOrDefault(cursor, 2, null);
			SqliteDb.getDate(cursor, 3);
			SqliteDb.getDate(cursor, 4);
			SqliteDb.getDoubleOrNull(cursor, 5);
			SqliteDb.getDoubleOrNull(cursor, 6);
			
			// A null column becomes "", so after fill the portrait pictureUrl is cached and never
			// null; landscape URLs are still queried by getPictureUrl.
			banner.pictureUrl = SqliteDb.getStringOrDefault( cursor, 7, "");
		}

	};
	String linkUrl;
	

	public String getPictureUrl( boolean isLandScape, boolean isLarge )
	{
		// The portrait URL is cached in pictureUrl until it is reset; landscape URLs are queried
		// on each call.
		if ( isLandScape )
		{
			// Each CASE turns an empty string into null so COALESCE skips it; for example a blank
			// picture_url_landscape_dual with picture_url set returns picture_url.
			return getFieldValue(
					isLarge
							? "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )"
							: "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)" );
		}
		if ( pictureUrl == null )
		{
			this.pictureUrl = getFieldValue( "picture_url" );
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
