/*
 * Checks how Settings resolves a key, using rows written with EventDatabaseRule.setting. The
 * lookup order is the key with an ANDROID_ prefix, then the bare key in the database, then a
 * resource, then the caller's default. Values are cached, and the int, non-null, array and
 * {:name:} placeholder reads build on the same lookup.
 */
package app.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.EventDatabaseRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule();

    @Test
    public void androidKeyThenDatabaseThenResourceThenDefault() {
        // CONFIG_a has both an ANDROID_ row and a bare row, and the ANDROID_ one wins. url_scheme
        // has no row at all.
        db.setting("ANDROID_CONFIG_a", "android");
        db.setting("CONFIG_a", "bare");
        db.setting("app_name", "from database");
        assertEquals("android", Settings.getString("CONFIG_a", "d"));
        assertEquals("from database", Settings.getString("app_name", "d"));
        assertEquals("dreamforce", Settings.getString("url_scheme", "d"));
        assertEquals("d", Settings.getString("CONFIG_b", "d"));
    }

    @Test
    public void aValueIsCachedUnderItsKeyAndDefault() {
        db.setting("CONFIG_n", "5");
        // The first read caches 5 under key CONFIG_n with default 1. After the row becomes 7 and
        // Settings.reset() runs, that same pair still returns 5, while default 2 misses the cache
        // and reads 7. So the default is part of the cache key, and this cache survives reset.
        assertEquals(5, Settings.getInt("CONFIG_n", 1));

        DatabaseHelper.getDatabase().execSql("UPDATE settings_kv SET value = '7'");
        Settings.reset();
        assertEquals(5, Settings.getInt("CONFIG_n", 1));
        assertEquals(7, Settings.getInt("CONFIG_n", 2));
    }

    @Test
    public void onlyTheNonNullReadReplacesAStoredNull() {
        // A stored null comes back as null from getString rather than as the default; only
        // getNonNullString replaces it with the default.
        db.setting("CONFIG_empty", null);
        assertNull(Settings.getString("CONFIG_empty", "d"));
        assertEquals("d", Settings.getNonNullString("CONFIG_empty", "d"));
    }

    @Test
    public void arraysSplitOnTheGivenPatternOrOnCommas() {
        db.setting("CONFIG_list", "a; b;;c;");
        // The pattern ";\s*" splits "a; b;;c;" into a, b, an empty string and c; the trailing
        // empty piece is dropped.
        assertArrayEquals(new String[]{"a", "b", "", "c"}, Settings.getStringArray("CONFIG_list", ";\\s*"));
        // The overload that takes a default array splits on commas. The value has none, so it
        // comes back whole, and a missing key gives the default array while the pattern overload
        // gives null.
        assertArrayEquals(new String[]{"a; b;;c;"}, Settings.getStringArray("CONFIG_list", new String[]{"x"}));
        assertArrayEquals(new String[]{"x"}, Settings.getStringArray("CONFIG_none", new String[]{"x"}));
        assertNull(Settings.getStringArray("CONFIG_none", ","));
    }

    @Test
    public void placeholdersTakeTheirSettingAndUnknownOnesStay() {
        db.setting("user", "Ann");
        // Every {:user:} is replaced; {:nobody:} has no setting and stays as written.
        assertEquals("Hi Ann and Ann, {:nobody:}", Settings.expandPlaceholders("Hi {:user:} and {:user:}, {:nobody:}"));
    }
}
