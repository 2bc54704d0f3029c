/*
 * Exercises AppConfig's readers of CONFIG_ settings rows written through EventDatabaseRule: a flag
 * that falls back to an older key, a flag turned on by either of two keys, and a comma-separated
 * id list.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.model.EventDatabaseRule;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule();

    @Test
    public void venueFallthroughFollowsTheOlderSkipKeyUntilItsOwnIsSet() {
        // With neither key set, the fallthrough reads as true.
        assertTrue(AppConfig.isVenueFallthroughToEventType());
        db.setting("CONFIG_skip_venue_detail", "0");
        // Setting only the older skip key to "0" turns the flag off.
        assertFalse(AppConfig.isVenueFallthroughToEventType());
        // Once the flag's own key is set it overrides the older one, and "yes" reads as true.
        db.setting("CONFIG_venue_fallthrough_to_event_type", "yes");
        assertTrue(AppConfig.isVenueFallthroughToEventType());
    }

    @Test
    public void deviceTimeShowsWhenEitherKeyAsksForIt() {
        assertFalse(AppConfig.isShowDeviceTime());
        // The value "false" on the disable key is enough to show device time.
        db.setting("CONFIG_disable_local_time_display", "false");
        assertTrue(AppConfig.isShowDeviceTime());
    }

    @Test
    public void injectedFavoritesKeepOnlyPositiveNumbers() {
        // Empty entries, the non-number and the negative -3 are dropped while order is kept,
        // leaving 12 then 7.
        db.setting("CONFIG_event_feedback_injected_favorites", "12,,abc,-3,7,");
        assertEquals(Arrays.asList(12L, 7L), AppConfig.eventFeedbackInjectedFavorites());
    }
}
