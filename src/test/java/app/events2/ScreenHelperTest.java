/*
 * Checks how Nav picks the screen row for its path: the row whose unique_params best match the
 * link's query wins and supplies the title plus those uri_params whose keys the
 * CONFIG_white_list_url_params setting lists. The rule adds that setting with only "sort" and
 * three /events rows, and setUp calls initRoutes before each Nav is built.
 */
package app.events2;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.selbero.azimov.model.EventDatabaseRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelperTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule(
            "INSERT INTO settings_kv VALUES ('CONFIG_white_list_url_params', 'sort', NULL)",
            "CREATE TABLE screen (path TEXT, title TEXT, unique_params TEXT, uri_params TEXT, tabs TEXT)",
            "INSERT INTO screen VALUES ('/events', 'All', NULL, '{\"sort\":\"name\",\"hidden\":\"x\"}', NULL),"
                    + " ('/events', 'Keynotes', '{\"track\":\"keynote\"}', '{\"sort\":\"time\"}', NULL),"
                    + " ('/events', 'Other', '{\"track\":\"other\"}', '{\"sort\":\"other\"}', NULL)");

    @Before
    public void setUp() {
        Nav.initRoutes(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theScreenRowMatchingMostParamsGivesTitleAndWhitelistedParams() {
        // track=keynote matches only the Keynotes row's unique params, so its title and sort=time
        // win over the All row, which has none.
        Nav keynotes = new Nav(Uri.parse("dreamforce://open/events?track=keynote"));
        assertEquals("Keynotes", keynotes.getTitle());
        assertEquals("time", keynotes.getParam("sort"));

        // With no query, no row's unique params match, and the row without any is taken: title All
        // and sort=name.
        Nav all = new Nav(Uri.parse("dreamforce://open/events"));
        assertEquals("All", all.getTitle());
        assertEquals("name", all.getParam("sort"));
        // "hidden" is missing from the whitelist, so the All row's value x never reaches the Nav.
        assertEquals("", all.getParam("hidden"));
    }
}
