/*
 * Lays out detail screens from the details_display table. A DisplayStyle turns a stored style name
 * into a DisplayStyleType constant. findExtensionKey looks up the data extension key for one type
 * and style, and queryStyles returns the ordered, visible rows for a type whose style is in an
 * allowed list. Style names are upper-cased to match enum names and lower-cased to match rows,
 * both with Locale.US.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import app.util.LogUtil;
import app.util.SqlQuery;

import com.pritelor.core.model.Product;

import detail.DetailNavigatorContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailsDisplay {

	/**
	 * Wraps a style parsed from a string. A null, empty or unknown name falls back to DEFAULT, so
	 * the style is never left null.
	 */
	public static class DisplayStyle implements Serializable {

		protected DisplayStyleType style;

		public DisplayStyle(String style) {
			if (! TextUtils.isEmpty(style)) {
				try {
					// Locale.US keeps case mapping independent of the device locale, so
					// "header_wide" becomes HEADER_WIDE everywhere.
					this.style = DisplayStyleType.valueOf(style.toUpperCase(Locale.US));
				} catch (IllegalArgumentException e) {
					LogUtil.logTrace(DisplayStyle.class.getName(), "unknown style: " + style);
				}
			}
			if (this.style == null) {
				this.style = DisplayStyleType.DEFAULT;
			}
		}

		public DisplayStyleType getStyle() {
			return style;
		}
	}

	public interface Styleable {

	}

	/**
	 * Display specific styles.
	 */
	public enum DisplayStyleType implements Styleable {

		HEADER,
		HEADER_WIDE,
		HEADER_CENTERED_TITLE,
		HEADER_LONGBREATHED_TITLE_AND_CATEGORY,
		IBGAME,
		ADD_FAVORITE,
		VENUE_MAP,
		VENUE,
		SCHEDULE,
		DESCRIPTION_SHOW_MORE,
		SUBINDEX_BY_GROUP,
		SUBINDEX_COMBINED,
		SUBVENUES,
		SUBEVENTS,
		PARTICIPANTS,
		PARENT_OBJS,
		RELATED,
		SPONSORS,
		CATEGORIES,
		NOTES,
		MULTILINE_TEXT,
		VIDEO,
		GOOGLE_PLAY,
		ACTION_WEB,
		ACTION_FACEBOOK,
		ACTION_TWITTER,
		ACTION_LINKEDIN,
		ACTION_EMAIL,
		ACTION_LAUNCH_EXTERNAL,
		ACTION_PHONE,
		ACTION_ADDRESS,
		SHARE_EMAIL,
		SHARE_SMS,
		SHARE_LINKEDIN,
		SHARE,
		FEEDBACK,
		SHARE_MY_SCHEDULE,
		REGISTRATION,
		DOCUMENTS,
		ATTENDEE_CATEGORIES,
		ATTENDEE_MESSAGING,
		COUNTDOWN,
		SESSION_LIVE,
		SESSION_LIVE_STREAM,
		SESSION_LIVE_POLLS,
		DEEP_LINK,
		DEEP_LINK_FIX,
		OPEN_EXTERNAL_ANDROID,
		LINK_REPLACE,
		SINGLE_LINE,
		QUESTION,
		PROFILE,
		EMBEDDED_WEBSITE,
		DEFAULT,
		ADD_TAG,
		TAGS,
		ADD_REMINDER,
		FRIEND_COMMON_FAVORITES,
		FRIEND_SCHEDULE,
		SUBVENUES_MAP,
		CUSTOM,
		;

		/**
		 * Enum constants are single shared instances, so a type stored on CUSTOM is seen by every
		 * holder of CUSTOM.
		 */
		private String customType;

		/**
		 * Returns the constant names in declaration order, from "HEADER" to "CUSTOM".
		 */
		public static List<String> getAllStyles(){
			DisplayStyleType[] list = DisplayStyleType.values();
			List<String> s = new ArrayList<String>();
			for (DisplayStyleType displayStyleType : list) {
				s.add(displayStyleType.toString());
			}
			return s;
		}

		public String getType(){
			return customType;
		}
		
		public void setType(String customType) {
			// Only CUSTOM stores a type; calls on any other constant are ignored and their getType
			// stays null.
			if(this == CUSTOM){
				this.customType = customType;
			}
		}
	}

	public static String findExtensionKey (String objectType, String style) {
		String returnValue = null;
		SqlQuery sqlQuery = new SqlQuery("SELECT data_extension_key");
		sqlQuery.appendSql(" FROM details_display");
		sqlQuery.appendSql(" WHERE type=?");
		sqlQuery.addArg(objectType);
		sqlQuery.appendSql(" AND style=?");
		sqlQuery.addArg(style);
		// Only the first matching row is read, and the cursor is closed here. With no row or a
		// null cursor the result is null.
		Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sqlQuery);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				returnValue = cursor.getString(0);
			}
			cursor.close();
		}
		return returnValue;
	}

	/**
	 * The returned cursor is left open for the caller to close. Its columns are, in order:
	 * sort_order, header_title, style, data_extension_key, options, access_restriction, serial,
	 * editable.
	 */
	public static Cursor queryStyles (DataObject entry, List<String> displayStyles) {
		SqlQuery styleQuery = new SqlQuery();
		styleQuery.appendSql("SELECT dd.sort_order, dd.header_title, dd.style, dd.data_extension_key, dd.options, dd.access_restriction, dd.serial,");
		styleQuery.appendSql(" dd.editable FROM details_display AS dd");
		// A row counts as visible when hidden is null, empty or any value other than 1.
		styleQuery.appendSql(" WHERE (dd.hidden IS NULL OR dd.hidden='' OR dd.hidden<>1)");

		if (entry != null) {
			styleQuery.appendSql(" and  dd.type = ? ");
			styleQuery.addArg(entry.getDetailsDisplayType());
		}

		// Only allow recognised styles
		if (displayStyles == null) {
			// A null list allows every name known to the detail binder.
			DetailNavigatorContract navigatorContract =
					Product.getInstance().getProvider(DetailNavigatorContract.class);
			displayStyles = navigatorContract.getDetailBinder().getNames();
		}

		// styles are bound as arguments, one placeholder each
		StringBuilder builder = new StringBuilder();
		List<String> styleArgs = new ArrayList<>();
		// Adds one placeholder per style and binds the lower-cased names in the same order. For
		// example, ["HEADER", "VENUE"] gives "IN (?,?)" with args "header" and "venue".
		for (String displayStyle : displayStyles) {
			if (builder.length() != 0) {
				builder.append(",");
			}
			builder.append("?");
			styleArgs.add(displayStyle.toLowerCase(Locale.US));
		}
		styleQuery.appendSql(" AND dd.style IN (" + builder + ")");
		for (String styleArg : styleArgs) {
			styleQuery.addArg(styleArg);
		}
		styleQuery.appendSql(" ORDER BY dd.sort_order");

		return DatabaseHelper.getDatabase().rawQuery(styleQuery);
	}

}
