/*
 * Checks LogUtil's filtering through Robolectric's ShadowLog. After initLogging, a debug message
 * is dropped while info and warning messages reach Log under their tag. A second initLogging call
 * throws an AssertionError.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Log;

import com.selbero.azimov.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void releaseLoggingKeepsInfoAndUpAndStartsOnlyOnce() {
        Controller controller = (Controller) RuntimeEnvironment.getApplication();
        LogUtil.initLogging(controller);

        // Clears earlier output, including any from initLogging, so only the three calls below are
        // counted.
        ShadowLog.clear();
        LogUtil.logDebug("Sync", "hidden");
        LogUtil.logInfo("Sync", "started");
        LogUtil.logWarningOrError("Sync", "failed", new IllegalStateException("boom"));

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sync")) {
            // Only the first line of each message is compared, so text added on later lines, such
            // as a stack trace, does not affect the check.
            logged.add(item.type + " " + item.msg.split("\n")[0]);
        }
        assertEquals(List.of(Log.INFO + " started", Log.WARN + " failed"), logged);

        // The empty catch is the passing path. Any other outcome reaches fail().
        try {
            LogUtil.initLogging(controller);
            fail();
        } catch (AssertionError expected) {
        }
    }
}
