/*
 * Holds one details tab: its id, its name and the display styles shown on it. loadTabs reads the
 * tabs for an object type from details_display_tabs joined to details_display, in sort_order, and
 * builds each style through the navigator contract. findTabIdForStyle scans those tabs for the one
 * holding a given style. Tabs are passed around as Parcelables, and equality rests on the id
 * alone.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.SqlQuery;
import app.util.SqliteDb;

import com.pritelor.core.model.Product;

import detail.DetailNavigatorContract;

import java.util.ArrayList;
import java.util.List;

public class DetailsTab implements Parcelable {
    private long id;
    private String name;
    private List<DetailsDisplay.DisplayStyle> styles;

    public DetailsTab(long id, String name, List<DetailsDisplay.DisplayStyle> styles) {
        this.id = id;
        this.name = name;
        this.styles = styles;
    }

    /**
     * Returns -1 when no tab holds the style. Tabs are scanned in sort order, and the search stops
     * at the first match whose id is above zero. A match on a tab with id 0 is kept only if no
     * later tab matches.
     */
    public static long findTabIdForStyle(DataObject dataObject, DetailsDisplay.DisplayStyleType styleT) {
        long tabId = -1;

        List<DetailsTab> tabs = DetailsTab.loadTabs(dataObject.getDetailsDisplayType());

        F_DETAILS_DISPLAY_TABS:
        for (DetailsTab t : tabs) {
            List<DetailsDisplay.DisplayStyle> ds = t.getStyles();
            if (ds != null) {
                FOR_DISPLAY_STYLE:
                for (DetailsDisplay.DisplayStyle s : ds) {
                    if (styleT.equals(s.getStyle())) {
                        tabId = t.getId();
                        // Leaves only the inner loop; the check below stops the outer one.
                        break FOR_DISPLAY_STYLE;
                    }
                }
                // only valid tab id is kept
                if(tabId > 0){
                    break F_DETAILS_DISPLAY_TABS;
                }
            }
        }

        return tabId;
    }


    /**
     * Returns an empty list when the table is missing. Because of the inner join, only tabs with
     * at least one details_display row of this type appear.
     */
    public static ArrayList<DetailsTab> loadTabs(String type) {
        ArrayList<DetailsTab> tabs = new ArrayList<>();
        // keep in mind that this table might not exist yet, then just let tabs be empty
        if (SqliteDb.tableExistsCached(
                DatabaseHelper.getDatabase(), "details_display_tabs")) {
            DetailNavigatorContract navigatorContract =
                    Product.getInstance().getProvider(DetailNavigatorContract.class);
            SqlQuery sqlQuery = new SqlQuery();
            sqlQuery.appendSql("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.style)");
            sqlQuery.appendSql(" FROM details_display_tabs ddt ");
            sqlQuery.appendSql(" JOIN details_display dd ON");
            sqlQuery.appendSql(" dd.tabs_ref_uid = ddt.serial AND dd.type = ?");
            sqlQuery.appendSql(" GROUP BY ddt.serial ORDER BY ddt.sort_order");
            sqlQuery.addArg(type);
            Cursor c = DatabaseHelper.getDatabase().rawQuery(sqlQuery);
            if (c != null) {
                while (c.moveToNext()) {
                    long tabId = c.getLong(0);
                    String name = c.getString(1);
                    // GROUP_CONCAT joins each tab's styles with commas, so splitting gives one
                    // name per row. For example, "header,venue" gives two styles.
                    String[] unpackedStyles = c.getString(2).split(",");
                    List<DetailsDisplay.DisplayStyle> styles = new ArrayList<DetailsDisplay.DisplayStyle>(unpackedStyles.length);
                    for(String s : unpackedStyles){
                        DetailsDisplay.DisplayStyle style = navigatorContract.createStyle(s);
                        styles.add(style);
                    }
                    tabs.add(new DetailsTab(tabId, name, styles));
                }
                c.close();
            }
        }
        return tabs;
    }

    public long getId() {
        return id;
    }

    public List<DetailsDisplay.DisplayStyle> getStyles() {
        return styles;
    }

    /**
     * Two tabs are equal when their ids match, whatever their names or styles. hashCode uses the
     * same id cut to int, so equal tabs hash alike.
     */
    public boolean equals(Object o) {
        return (o instanceof DetailsTab) && ((DetailsTab)o).id == this.id;
    }

    public int hashCode() {
        return (int)id;
    }

    //////////////////////// parcelable implementation ////////////////////////
    public DetailsTab(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: id, name, styles.
        id = in.readLong();
        name = in.readString();
        styles = in.readArrayList(DetailsDisplay.DisplayStyle.class.getClassLoader());
    }

    public static final Creator<DetailsTab> CREATOR = new Creator<DetailsTab>() {
        public DetailsTab createFromParcel(Parcel in) {
            return new DetailsTab(in);
        }

        public DetailsTab[] newArray(int size) {
            return new DetailsTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeList(styles);
    }
}
