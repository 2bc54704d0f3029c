/*
 * Builds category-list queries for event type categories and looks up single category fields by
 * serial. buildCategoryCursor assembles one SQL string that lists the categories under a parent,
 * each with a count of the event types linked to its leaf descendants, optionally preceded by a
 * synthetic "All" row.
 */
package com.selbero.azimov.model;

import android.content.Context;

import app.config.AppConfig;
import app.res.StringRes;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

public class EventTypeCategory extends Category
{
	public EventTypeCategory(long serial) {
		super("event_type_category", serial);
	}

	public static SqlCursorLoader buildCategoryCursor(Context context, final long rootRef, final long parentRef, final boolean hasAll, final String nameFilter) {
		// A parentRef of -1 selects top-level categories, whose parent_ref may be stored as null,
		// 0 or an empty string.
		String parentQuery = parentRef==-1 
				? " AND (cat.parent_ref IS NULL OR cat.parent_ref=0 OR cat.parent_ref = '')" 
				: " AND cat.parent_ref="+parentRef;

		//UNION to add "All"
		String some = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event_type), '"+context.getString(StringRes.all).replace("'", "''")+"' as name, '', -1";
		
		// The "All" row (_id -1, the total event type count, the localized label with quotes
		// doubled for SQL) is added only when no root filter applies. It has the same five columns
		// as the main select, which the UNION needs, and its sort value of -1 puts it ahead of
		// categories whose sort_order is 0 or more.
		final boolean showSome = rootRef>0 ? false: hasAll; 
		
		// The closure subquery keeps only descendants that never appear as a parent at depth above
		// 0, so links are counted on leaf categories only. nameFilter is appended verbatim and
		// must begin with its own AND.
		String countDistinct = (AppConfig.isIndexCategoryCountChildrenDistinct()?"SELECT cat.serial AS _id, COUNT("+"DISTINCT":"SELECT cat.serial AS _id, COUNT(")+
		" links.event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)"
				+ " FROM event_type_category AS cat "
				+ " LEFT JOIN event_type_event_type_category_links AS links "
				+ " ON links.event_type_category IN (SELECT child_ref FROM event_type_category_closure WHERE parent_ref = cat.serial AND child_ref NOT IN (SELECT parent_ref FROM event_type_category_closure WHERE depth >0))"
				+ " WHERE 1" + (rootRef>0? " AND (cat.top_filter_ref=" + rootRef + " ) " : "") + parentQuery + (nameFilter==null?"":nameFilter)
				+ " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";
		
		if (showSome) countDistinct = some + " UNION " + countDistinct;
		
		SqlQuery query = new SqlQuery();
		query.appendSql( countDistinct );
		
		return new SqlCursorLoader(context, query);
	}
	
	/**
	 * Returns "" when no category has this serial.
	 */
	public static String getCategoryName(long currentCategoryRef) {
		String sql = "SELECT name FROM event_type_category WHERE serial="+currentCategoryRef;
		return DataObject.getStringOr(sql, "");
	}

	/**
	 * Returns 0 when no category has this serial.
	 */
	public static long getParentRef(long categoryRef) {
		String sql = "SELECT parent_ref FROM event_type_category WHERE serial="+categoryRef;
		return DataObject.getLongOr(sql, 0);
	}
	
	@Override
	public String getTypeCode() {
		return "etc";
	}
	
	public String getTextColor()
	{
		return this.getFieldValue( "text_color" );
	}
	
	public String getBackgroundColor()
	{
		return this.getFieldValue( "background_color" );
	}

	@Override
	public String getTableName() {
		return "event_type_category";
	}
}
