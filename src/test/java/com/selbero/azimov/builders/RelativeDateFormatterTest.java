/*
 * Checks the wording RelativeDateFormatter gives for times around a fixed base time, and its fall
 * back to a plain date past the day limit.
 */
package com.selbero.azimov.builders;

import static org.junit.Assert.assertEquals;

import com.selbero.azimov.Controller;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Controller.class)
public class RelativeDateFormatterTest {

    private static final long MINUTE = 60_000L;
    private static final long BASE = 1_700_000_000_000L;

    /**
     * Builds a new formatter on each call, with base time BASE and limit DAYS; the yyyy-MM-dd
     * pattern in UTC gives the same date whatever the host's time zone.
     */
    private RelativeDateFormatter formatter() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new RelativeDateFormatter.Builder()
                .setDateFormat(format)
                .setLimit(RelativeDateFormatter.RelativeUnit.DAYS)
                .setBaseTime(BASE)
                .build();
    }

    @Test
    public void pastAndFutureTakeTheirOwnWordsAndWholeUnits() {
        assertEquals("now", formatter().format(BASE));
        // A time after the base reads as past and one before it as future; 90 minutes stays in
        // minutes, while 120 is exactly 2 hours.
        assertEquals("5 minutes ago", formatter().format(BASE + 5 * MINUTE));
        assertEquals("in 90 minutes", formatter().format(BASE - 90 * MINUTE));
        assertEquals("2 hours ago", formatter().format(BASE + 120 * MINUTE));
    }

    @Test
    public void beyondTheLimitTheDateIsShown() {
        // Two days past BASE is beyond the DAYS limit.
        assertEquals("2023-11-16", formatter().format(BASE + 2 * 24 * 60 * MINUTE));
    }
}
