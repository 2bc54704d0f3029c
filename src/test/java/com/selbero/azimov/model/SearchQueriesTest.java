/*
 * Checks SearchQueries.searchEvents and Attendee.searchAttendees against a small table of events
 * and attendees. Each case runs the returned loader synchronously through loadInBackground and
 * compares the names in the cursor's row order with an expected list. The ordering cases depend on
 * the rule's fixture rows, so changing an inserted name can move a row to another rank.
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchQueriesTest {

    /**
     * Seven events cover an exact name, names that start with the word, end with it or contain it,
     * an unrelated name and a name with an escaped quote. The attendee table is created here with
     * a lowercased search column holding first and last name.
     */
    @Rule
    public EventDatabaseRule db = EventDatabaseRule.withEvents(
            "INSERT INTO event (serial, name) VALUES (1, 'Acid jazzy'), (2, 'Jazzercise'), (3, 'Late Jazz'),"
                    + " (4, 'Jazz Night'), (5, 'Jazz'), (6, 'Rock'), (7, 'O''Neil Trio')",
            "CREATE TABLE attendee (serial INTEGER, first_name TEXT, last_name TEXT, picture_url TEXT, subtitle TEXT,"
                    + " active INTEGER, search TEXT)",
            "INSERT INTO attendee VALUES (1, 'Ada', 'Novak', NULL, NULL, 1, 'ada novak'),"
                    + " (2, 'Farid', 'Haddad', NULL, NULL, 1, 'farid haddad')");

    /**
     * Runs the event search with 0 and null as its last two arguments and reads the second column
     * of each row, which the assertions treat as the event name. Try-with-resources closes the
     * cursor even when a read fails.
     */
    private static List<String> names(String searchText) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = SearchQueries.searchEvents(RuntimeEnvironment.getApplication(), searchText, 0, null)
                .loadInBackground()) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }

    @Test
    public void exactNamesRankFirstThenWordStartsEndsAndParts() {
        // The expected order on the fixture: the exact match, then the name beginning with the
        // word, then the name ending with it, then the two where it is part of a longer word. The
        // unrelated name and the trio are absent.
        assertEquals(Arrays.asList("Jazz", "Jazz Night", "Late Jazz", "Jazzercise", "Acid jazzy"), names("jazz"));
    }

    @Test
    public void severalWordsFindRowsWithAnyOfThemQuotesIncluded() {
        // Each word matches on its own, so two words return rows for either one. The apostrophe in
        // the text must not break the query, and the row matching the first word comes first.
        assertEquals(Arrays.asList("O'Neil Trio", "Rock"), names("o'neil rock"));
    }

    @Test
    public void theConfiguredLimitCutsTheResults() {
        // With the limit set to 2, only the first two of the five ranked rows for the same search
        // remain.
        db.setting("CONFIG_search_results_limit", "2");
        assertEquals(Arrays.asList("Jazz", "Jazz Night"), names("jazz"));
    }

    @Test
    public void twoSpacesBetweenTheWordsOfAnAttendeeSearchFindOnlyTheNamedAttendee() {
        // The double space between the words must not make the search match every attendee, so the
        // other attendee is not returned.
        List<String> names = new ArrayList<>();
        try (Cursor cursor = Attendee.searchAttendees(RuntimeEnvironment.getApplication(), "ada  novak").loadInBackground()) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        assertEquals(Arrays.asList("Ada"), names);
    }
}
