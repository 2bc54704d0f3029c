/*
 * Checks that SessionConfig reads its "CONFIG_session_live" JSON setting in seconds and returns
 * milliseconds. Defaults apply when nothing is stored, and the stream update frequency has a
 * two-second floor.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.selbero.azimov.model.EventDatabaseRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionConfigTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule();

    @Test
    public void secondsBecomeMillisecondsWithAFloorOfTwoSecondsForTheStream() {
        // Defaults with no setting: the stream updates every 60 s. The live start is
        // Integer.MAX_VALUE seconds, multiplied as a long so it does not overflow an int.
        assertEquals(60_000L, SessionConfig.getStreamUpdateFrequency());
        assertEquals(Integer.MAX_VALUE * 1000L, SessionConfig.getSessionLiveStart());

        // A frequency of 1 s is raised to the 2 s floor, giving 2000 ms. session_live_close of 30
        // s becomes 30000 ms.
        db.setting("CONFIG_session_live", "{\"stream_update_frequency\": 1, \"session_live_close\": 30}");
        assertEquals(2_000L, SessionConfig.getStreamUpdateFrequency());
        assertEquals(30_000L, SessionConfig.getSessionLiveClose());
    }
}
