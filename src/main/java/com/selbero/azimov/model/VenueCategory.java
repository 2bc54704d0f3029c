package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.res.StringRes;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * A row of venue_category. The selected filter ids are stored separately for each map region.
 */
public class VenueCategory extends Category {
    
    private static class VenueCategoryBinder extends ObjectHydrator {
        protected VenueCategoryBinder(String sqlQuery) {
            super(sqlQuery);
        }


        @Override
        protected void fill(DataObject object, Cursor cursor) throws SQLException {
            VenueCategory dataObject = (VenueCategory) object;
            dataObject.name = cursor.getString(0);
            // A missing picture becomes null rather than failing.
            dataObject.pictureUrl = SqliteDb.getStringOrDefault(cursor, 1, null);
            dataObject.topFilterRef2 = cursor.getInt(2);

        }
    }
   private int topFilterRef2;

    public static boolean hasNoCategories(final Context context) {
        // This is true when venue_category holds no rows at all.
        return countCategories(context) == 0;
    }

    /**
     * Store selected items
     *
     * @param context The context.
     * @param filters The filters
     */
    public static void saveSelected(final Context context, final Set<Long> filters) {
        // The key ends with the current region serial. For example, region 3 with {1, 5, 9} stores
        // "1,5,9" under "...VenueCategory.SELECTED3". An empty set stores "".
        final SharedPrefsStore prefs = SharedPrefsStore.getDefault();

        // Save the list
        final String value = TextUtils.join(",", filters);

        // Save this list with the current map region index
        prefs.putString(VenueCategory.class.getName() + ".SELECTED" + MapRegion.getCurrentMapRegionSerial(), value);
    }

    /**
     * Create a new data loader for the venue categories.
     *
     * @param context    The context.
     * @param parentRef  The parent category.
     * @param filters    Filters selected.
     * @param showSeeAll Show see-all option.
     * @return A cursor loader.
     */
    public static SqlCursorLoader createLoader(final Context context, final long parentRef, final String filters, final boolean showSeeAll) {
        return createLoaderForRegion(context, parentRef, filters, showSeeAll, null);
    }

    /**
     * Create a new data loader for the venue categories.
     *
     * @param context    The context.
     * @param parentRef  The parent category.
     * @param filters    Filters selected.
     * @param showSeeAll Show see-all option.
     * @param region     Map region ID optional serial. If not null, only venue categories with venues in the
     *                   given map region will be loaded.
     * @return A cursor loader.
     */
    public static SqlCursorLoader createLoaderForRegion(final Context context, final long parentRef, final String filters, final boolean showSeeAll, final Long region) {
        final SqlQuery query = buildQuery(context, parentRef, filters, showSeeAll, region);

        // Create loader
        return new SqlCursorLoader(context, query);
    }

    /**
     * Build the SQL query to list venue categories.
     *
     * @param context    The context.
     * @param parentRef  The parent category.
     * @param filters    Filters selected.
     * @param showSeeAll Show see-all option.
     * @param region     Map region ID optional serial. If not null, only venue categories with venues in the
     *                   given map region will be loaded.
     * @return A SQL query.
     */
    public static SqlQuery buildQuery(final Context context, final long parentRef, final String filters, final boolean showSeeAll, final Long region) {
        final SqlQuery query = new SqlQuery();

        // Add see-all root category
        if (showSeeAll) {
            query.appendSql("SELECT -1 AS _id, (SELECT COUNT(serial) FROM venue), '" + context.getString(StringRes.see_all) + "', '', -1, NULL, NULL, '' UNION ");
        }

        // Add sub-categories
        query.appendSql("SELECT cat.serial AS _id, -1, cat.name, cat.picture_url, IFNULL(cat.sort_order, 0),");

        // Add subcategory count
        final String innerSelect = "(select count(1) from  venue_category c1 where ((c1.parent_ref = cat.serial and c1.serial not in (select parent_ref from venue_category)) or (c1.parent_ref in (select serial from  venue_category c1 where c1.parent_ref = cat.serial and c1.serial in (select parent_ref from venue_category))))";
        // Counts leaves at most two levels down: direct children with no children of their own,
        // plus every grandchild under a child that has children. Example: A has B (no children)
        // and C (with D and E), so the count is 3.
        query.appendSql(innerSelect + ") AS LEAF_COUNT,");

        // Add selected sub-category count
        query.appendFormatted(innerSelect + " AND c1.serial IN (%s)) AS SELECTED_LEAF_COUNT", filters == null ? "" : filters);

        // Add the left image URL if the column exists
        final String leftPictureField = SqliteDb.fieldExistsDefault("venue_category", "left_image_url") ? " , cat.left_image_url" : ", ''";
        query.appendSql(leftPictureField);

        query.appendSql("FROM venue_category cat");

        // Add region restriction filter, but only if region is enabled
        if (region != null) {
            // Link to venues in sub-categories
            query.appendSql(" LEFT JOIN venue_category sub_cat ON sub_cat.parent_ref = cat.serial");

            // Link to venues in either the category itself or in a sub-category
            query.appendSql(" JOIN venue v ON v.venue_category_ref=cat.serial OR v.venue_category_ref=sub_cat.serial");

            // Only bring venue in the given map region
            query.appendSql(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial AND vmrl.map_region=" + region);
        }

        // "WHERE 1" lets every following condition begin with AND.
        query.appendSql(" WHERE 1 ");

        // Add primary restriction
        if (parentRef == -1) {
            // A parentRef of -1 selects top-level categories, meaning parent_ref is NULL or 0.
            query.appendSql(" AND (cat.parent_ref IS NULL OR cat.parent_ref=0)");
        } else {
            query.appendSql(" AND cat.parent_ref=" + parentRef);
        }

        // Add grouping and sorting
        query.appendSql(" GROUP BY 1 ORDER BY 3 COLLATE NOCASE,2 ASC");
        
        return query;
    }
    
    

    /**
     * Returns number of venue categories
     * 
     * @param context The context.
     * @return number of categories
     */
    public static int countCategories(final Context context) {
        // An empty table gives 0, the value hasNoCategories tests for.
        return DatabaseHelper.getDatabase().getInteger("venue_category", "COUNT(*)", null, null, null, null, null, 0);
    }

    /**
     * Returns the name of a venue category.
     *
     * @param context The context.
     * @param venueCategoryRef is a primary key
     * @return category name
     */
    public static String getName(final Context context, final long venueCategoryRef) {
        return DatabaseHelper.getDatabase().getStringQuery("venue_category", "name", "serial=" + venueCategoryRef, null, null, null, null, null);
    }

    /**
     * Looks up the parent reference of a venue category.
     *
     * @param venueCategoryRef is a serial
     * @return the parent reference
     */
    public static long lookupRowId(final long venueCategoryRef) {
        return getParentRef("venue_category", venueCategoryRef);
    }

    public VenueCategory(final long venueCategoryRef) {
        super("venue_category", venueCategoryRef);
    }

    public static Set<Long> getSelectedIds(final Context context) {
        // Use the Set implementation appropriate for this list
        final Set<Long> filterSet = new HashSet<Long>();

        // Get list of filters
        final SharedPrefsStore prefs = SharedPrefsStore.getDefault();
        final String filters = prefs.getString(VenueCategory.class.getName() + ".SELECTED" + MapRegion.getCurrentMapRegionSerial(), "");

        // Add each to set of selected filters
        if (filters.length() > 0) {
            // The ids are parsed from the format saveSelected writes. An empty stored value gives
            // an empty set. A non-numeric entry makes Long.valueOf throw NumberFormatException.
            for (String item : filters.split(",")) {
                filterSet.add(Long.valueOf(item));
            }
        }

        return filterSet;
    }


    public String getPinPictureUrl() {
        return getFieldValue("pin_picture_url");
    }
    
    @Override
    public String getPictureUrl() {
        return getFieldValue("picture_url");
    }


    @Override
    protected final void loadFields() {
        
        // The three columns map to indexes 0 to 2 in VenueCategoryBinder.fill, and the order must
        // stay the same.
        final VenueCategoryBinder binder = new VenueCategoryBinder("SELECT name, picture_url, top_filter_ref FROM venue_category WHERE serial = ?1");
        binder.hydrate(this);
    }

    @Override
    public String getTypeCode() {
        return "vc";
    }
}
