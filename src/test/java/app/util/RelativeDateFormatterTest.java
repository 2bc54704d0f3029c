/*
 * Checks RelativeDateFormatter's three cases against the default locale. Today gives the time as
 * "hh-mm a", yesterday gives the localized "yesterday" string, and a date 400 days back gives
 * "yy-MM-dd". A null date gives null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.res.StringRes;

@RunWith(RobolectricTestRunner.class)
public class RelativeDateFormatterTest {

    @Test
    public void todayGivesTheTimeYesterdayItsWordAndOlderDatesTheDate() {
        Context context = RuntimeEnvironment.getApplication();
        RelativeDateFormatter formatter = new RelativeDateFormatter();

        Date now = new Date();
        // The expected string is built with the same pattern and locale, so only the choice of
        // pattern is under test.
        assertEquals(new SimpleDateFormat("hh-mm a", Locale.getDefault()).format(now), formatter.formatRelative(now, context));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // One calendar day back selects the yesterday word instead of a time or date.
        assertEquals(context.getString(StringRes.yesterday), formatter.formatRelative(yesterday.getTime(), context));

        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_YEAR, -400);
        // 400 days back is well beyond yesterday, so the short date pattern is expected.
        assertEquals(new SimpleDateFormat("yy-MM-dd", Locale.getDefault()).format(longAgo.getTime()),
                formatter.formatRelative(longAgo.getTime(), context));

        // A null date returns null instead of throwing.
        assertNull(formatter.formatRelative(null, context));
    }
}
