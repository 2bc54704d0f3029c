package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.Date;

import com.selbero.azimov.model.EventDatabaseRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AgendaUtilTest {

    // the calendar defaults live in the current event's preferences: the app's start settles first
    @Rule
    public EventDatabaseRule database = new EventDatabaseRule();

    @Test
    public void turningTheCalendarDefaultOffForgetsTheDefaultCalendar() {
        AgendaUtil.setDefaultCalendarId(4);
        AgendaUtil.setAddToCalendarDefault(true);
        assertEquals(4, AgendaUtil.getDefaultCalendarId());
        AgendaUtil.setAddToCalendarDefault(false);
        assertEquals(0, AgendaUtil.getDefaultCalendarId());
    }

    @Test
    public void anEventWithoutEndOpensAsOneHour() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AgendaUtil.openCalendarEvent(activity, 9, new Date(1_000_000L), null);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.android.calendar/events/9", intent.getDataString());
        assertEquals(1_000_000L + 3600_000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
