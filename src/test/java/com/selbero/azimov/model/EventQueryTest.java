/*
 * Checks EventQuery's filters on a database that the rule rebuilds for each test: child-event
 * links, category trees read through the closure table, any-or-all category matching chosen by a
 * setting, time phases and the Allowed table.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import app.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventQueryTest {

    /**
     * Event 1 is the parent of 2; Track (10) holds Cloud (11) and Level (20) holds Expert (21),
     * and the closure rows link each category to itself and its parent; event 1 is in Cloud, event
     * 3 in Cloud and Expert.
     */
    @Rule
    public EventDatabaseRule db = EventDatabaseRule.withEvents(
            "INSERT INTO event (serial, name) VALUES (1, 'Parent'), (2, 'Child'), (3, 'Solo')",
            "INSERT INTO event_event_links VALUES (1, 2)",
            "CREATE TABLE event_category (serial INTEGER, parent_ref INTEGER, name TEXT)",
            "CREATE TABLE event_category_closure (child_ref INTEGER, parent_ref INTEGER)",
            "CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT)",
            "INSERT INTO event_category VALUES (10, 0, 'Track'), (11, 10, 'Cloud'), (20, NULL, 'Level'), (21, 20, 'Expert')",
            "INSERT INTO event_category_closure VALUES (10, 10), (11, 11), (11, 10), (20, 20), (21, 21), (21, 20)",
            "INSERT INTO event_event_category_links VALUES (1, 11, NULL), (3, 11, NULL), (3, 21, NULL)");

    private static List<Long> serials(EventQuery query) {
        List<Long> serials = new ArrayList<>();
        // loadInBackground runs the query on this thread, and ordering by event.serial keeps the
        // lists in a fixed order.
        try (Cursor cursor = query.setOrderBy("event.serial").createLoader().loadInBackground()) {
            while (cursor.moveToNext()) {
                serials.add(cursor.getLong(0));
            }
        }
        return serials;
    }

    @Test
    public void leavesOutChildEventsUnlessAskedForParentsOrAll() {
        assertEquals(Arrays.asList(1L, 3L), serials(new EventQuery()));
        // Parent links drop the parent 1 and keep its child 2; child links keep all three.
        assertEquals(Arrays.asList(2L, 3L), serials(new EventQuery().setParentLinks(true)));
        assertEquals(Arrays.asList(1L, 2L, 3L), serials(new EventQuery().setChildLinks(true)));
    }

    @Test
    public void parentRefKeepsEventsOfAnyCategoryUnderIt() {
        // The closure row (11, 10) puts Cloud under Track, so both Cloud events match; under 20
        // only event 3 does, by way of Expert.
        assertEquals(Arrays.asList(1L, 3L), serials(new EventQuery().setParentRef(10)));
        assertEquals(Arrays.asList(3L), serials(new EventQuery().setParentRef(20)));
    }

    @Test
    public void severalCategoriesMatchAllOfThemOnlyInAndMode() {
        assertEquals(Arrays.asList(1L, 3L), serials(new EventQuery().setCategoryIds("11,21")));

        // Once the and-mode setting is stored, an event must be in both 11 and 21, which only
        // event 3 is.
        db.setting("CONFIG_schedule_category_filter_and", "1");
        assertEquals(Arrays.asList(3L), serials(new EventQuery().setCategoryIds("11,21")));
    }

    @Test
    public void timeFilterKeepsRunningOrFutureEvents() {
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        // Event 1 runs from an hour ago to an hour ahead, and event 3 starts a day ahead.
        db.exec("UPDATE event SET time_start = '" + DateUtil.formatUtc(new Date(now - hour))
                        + "', time_stop = '" + DateUtil.formatUtc(new Date(now + hour)) + "' WHERE serial = 1",
                "UPDATE event SET time_start = '" + DateUtil.formatUtc(new Date(now + 24 * hour))
                        + "', time_stop = '" + DateUtil.formatUtc(new Date(now + 25 * hour)) + "' WHERE serial = 3");

        assertEquals(Arrays.asList(1L), serials(new EventQuery().setTimeFilter(Event.EventPhase.NOW)));
        assertEquals(Arrays.asList(3L), serials(new EventQuery().setTimeFilter(Event.EventPhase.FUTURE)));
    }

    @Test
    public void eventsMarkedInvisibleInAllowedAreLeftOut() {
        // IF NOT EXISTS and DELETE allow for an Allowed table that the app's refresh may already
        // have made; allowed 2 leaves out event 1, while event 3 with 1 stays.
        db.exec("CREATE TABLE IF NOT EXISTS Allowed (id TEXT PRIMARY KEY, allowed INTEGER, type TEXT)", "DELETE FROM Allowed",
                "INSERT INTO Allowed VALUES ('1', 2, 'event'), ('3', 1, 'event')");
        assertEquals(Arrays.asList(3L), serials(new EventQuery()));
    }
}
