/*
 * Exercises AgendaUtil's static calendar helpers under an EventDatabaseRule: the stored default
 * calendar id, the intent that opens a calendar event, and an export of several list items that
 * must report completion once. The export's items are dynamic proxies of ActionsSource that give
 * real answers only for the export flag, title and start date. The export test idles the main
 * looper between sleeps so that any callback posted to it can run.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import actions.ActionsSource;

import com.selbero.azimov.model.EventDatabaseRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AgendaUtilTest {

    // the calendar defaults live in the current event's preferences: the app's start settles first
    @Rule
    public EventDatabaseRule database = new EventDatabaseRule();

    @Test
    public void turningTheCalendarDefaultOffForgetsTheDefaultCalendar() {
        // Turning the add-to-calendar default off is expected to reset the stored calendar id from
        // 4 to 0.
        AgendaUtil.setDefaultCalendarId(4);
        AgendaUtil.setAddToCalendarDefault(true);
        assertEquals(4, AgendaUtil.getDefaultCalendarId());
        AgendaUtil.setAddToCalendarDefault(false);
        assertEquals(0, AgendaUtil.getDefaultCalendarId());
    }

    @Test
    public void anEventWithoutEndOpensAsOneHour() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The end date is null: the expected end time is the start plus 3,600,000 ms, so 1,000,000
        // + 3,600,000 = 4,600,000.
        AgendaUtil.openCalendarEvent(activity, 9, new Date(1_000_000L), null);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.android.calendar/events/9", intent.getDataString());
        assertEquals(1_000_000L + 3600_000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void anExportOfSeveralEventsFinishesOnce() throws InterruptedException {
        AtomicInteger finished = new AtomicInteger();
        AgendaUtil.exportToCalendar(RuntimeEnvironment.getApplication(), 1, finished::incrementAndGet,
                Arrays.asList(exportable("Keynote"), exportable("Workshop"), exportable("Closing")));
        // Waits up to about 100 × 50 ms = 5 s for the first completion, and idles the main looper
        // on each turn so posted callbacks run.
        for (int i = 0; i < 100 && finished.get() == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the other events' turns would come within this time
        Thread.sleep(500);
        // A last idle runs anything posted late; a count still at 1 shows the three items did not
        // each call back.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished.get());
    }

    /** A list item that can go into the calendar and is not there yet. */
    private static ActionsSource exportable(String title) {
        // Only isCalendarExportable, getTitle and getStartDate give real answers: true, the given
        // title, and a start at 1,000,000 ms.
        return (ActionsSource) Proxy.newProxyInstance(ActionsSource.class.getClassLoader(), new Class<?>[]{ActionsSource.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isCalendarExportable":
                            return true;
                        case "getTitle":
                            return title;
                        case "getStartDate":
                            return new Date(1_000_000L);
                        default:
                            // A proxy that returns null for a primitive return type throws
                            // NullPointerException, so boolean gets false, long 0L, int 0 and any
                            // other type null.
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) {
                                return false;
                            }
                            return type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : null;
                    }
                });
    }
}
