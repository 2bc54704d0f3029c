/*
 * Checks DataObject's queries on a small database that the rule builds for each test: the discover
 * list, which mixes events, event types and banners, and findSerial's lookup by original serial.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataObjectTest {

    /**
     * 'O''Hare' is SQL's quoting of O'Hare; the data_extensions row gives event 1 the value v.mp4
     * under the key videos.
     */
    @Rule
    public EventDatabaseRule db = new EventDatabaseRule(
            "CREATE TABLE event (serial INTEGER, name TEXT, picture_big_url TEXT, discover_size INTEGER,"
                    + " discover_sort_order INTEGER, top_filter_ref INTEGER, original_serial TEXT)",
            "CREATE TABLE event_type (serial INTEGER, name TEXT, picture_big_url TEXT, discover_size INTEGER,"
                    + " discover_sort_order INTEGER, top_filter_ref INTEGER)",
            "CREATE TABLE advertising_banners (serial INTEGER, text TEXT, picture_url TEXT, discover_size INTEGER,"
                    + " discover_sort_order INTEGER)",
            "CREATE TABLE top_filter (serial INTEGER)",
            "CREATE TABLE data_extensions (serial INTEGER, key TEXT, value TEXT, link TEXT, table_name TEXT,"
                    + " serial_ref INTEGER, sort_order INTEGER)",
            "INSERT INTO event VALUES (1, 'Keynote', 'k.png', 1, 2, NULL, 'O''Hare'), (2, 'No picture', '', 1, 1, NULL, NULL),"
                    + " (3, 'Hidden', 'h.png', -1, 0, NULL, NULL)",
            "INSERT INTO event_type VALUES (4, 'Speaker', 's.png', 0, NULL, NULL)",
            "INSERT INTO advertising_banners VALUES (5, 'Sponsor', 'a.png', 2, 1)",
            "INSERT INTO data_extensions VALUES (1, 'videos', 'v.mp4', NULL, 'e', 1, 0)");

    @Test
    public void discoverObjectsJoinEventsIndexesAndBannersInSortOrder() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = DataObject.queryDiscoverObjects(DatabaseHelper.getDatabase())) {
            while (cursor.moveToNext()) {
                // Column 2 holds the event or type name or the banner text, and column 4 the
                // extension value, null where a row has none.
                rows.add(cursor.getString(2) + ":" + cursor.getString(4));
            }
        }
        // Sponsor (sort order 1) comes before Keynote (2), and Speaker (no sort order) comes last;
        // 'No picture', whose picture URL is empty, and 'Hidden', whose discover_size is -1, are
        // not listed.
        assertEquals(Arrays.asList("Sponsor:null", "Keynote:v.mp4", "Speaker:null"), rows);
    }

    @Test
    public void findSerialMatchesTheOriginalSerialOfKnownTablesOnly() {
        // The apostrophe must still match the stored value; an unknown value and top_filter, whose
        // table has no original_serial column, both give -1.
        assertEquals(1L, DataObject.findSerial("event", "O'Hare"));
        assertEquals(-1L, DataObject.findSerial("event", "Other"));
        assertEquals(-1L, DataObject.findSerial("top_filter", "O'Hare"));
    }
}
