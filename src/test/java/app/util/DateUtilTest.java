/*
 * Checks DateUtil's conversions between epoch times and UTC strings, its label for a day that
 * differs between two zones, and its app time zone setting. EventDatabaseRule supplies the
 * settings store that the last test writes through db.setting. The first test changes the JVM
 * default zone and puts it back in a finally block, so later tests still see the device zone.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.selbero.azimov.model.EventDatabaseRule;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule();

    /**
     * Epoch milliseconds for 09:30:00 UTC on 5 March 2024. Every parse and format assertion in
     * this class expects this value.
     */
    private static final long MARCH_5_2024_0930_UTC = 1709631000000L;

    @Test
    public void storedDatesAreReadAndWrittenInUtcWhateverTheDeviceZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // A zone five hours ahead means a formatter that used the device zone would print 14:30
        // instead of 09:30, so the assertion below would fail.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        Date date = new Date(MARCH_5_2024_0930_UTC);
        // a new thread, so that the formatters it uses are made in this device zone
        FutureTask<String> task = new FutureTask<>(() -> DateUtil.parseIso8601("2024-03-05T09:30:00Z").getTime()
                + " " + DateUtil.parseUtc("2024-03-05 09:30:00").getTime()
                + " " + DateUtil.toIso8601(date) + " " + DateUtil.formatUtc(date));
        // task.get() blocks until the thread has finished. A failure inside the task is rethrown
        // wrapped in an ExecutionException.
        new Thread(task).start();
        try {
            assertEquals(MARCH_5_2024_0930_UTC + " " + MARCH_5_2024_0930_UTC + " 2024-03-05T09:30:00Z 2024-03-05 09:30:00",
                    task.get());
        } finally {
            // Restores the zone even when the assertion fails, because the default is JVM-wide
            // state shared with other tests.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void diffDayLabelNamesTheOtherZonesDayOnlyWhenItDiffers() {
        // Thirteen hours later is 22:30 UTC on 5 March, which is 00:30 on 6 March in GMT+02:00.
        // The days differ, so the expected label is the other zone's medium date followed by a
        // space.
        Date lateEvening = new Date(MARCH_5_2024_0930_UTC + 13 * 3600_000L);
        TimeZone utc = DateUtil.getUtc();
        TimeZone plusTwo = TimeZone.getTimeZone("GMT+02:00");
        assertEquals(DateUtil.createMediumDateFormat(plusTwo).format(lateEvening) + " ",
                DateUtil.diffDayLabel(lateEvening, utc, plusTwo));
        // 09:30 UTC is 11:30 the same day in GMT+02:00, so no label is given.
        assertEquals("", DateUtil.diffDayLabel(new Date(MARCH_5_2024_0930_UTC), utc, plusTwo));
    }

    @Test
    public void appTimeZoneFollowsTheSettingAndFallsBackToUtc() {
        // With no stored setting, getAppTimeZone falls back to UTC.
        assertEquals("UTC", DateUtil.getAppTimeZone().getID());
        db.setting("CONFIG_default_timezone", "America/New_York");
        assertEquals("America/New_York", DateUtil.getAppTimeZone().getID());
    }
}
