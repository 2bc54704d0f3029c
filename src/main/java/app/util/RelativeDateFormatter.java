/*
 * Turns a date into a short label relative to now: the time of day for today, a "yesterday"
 * string, the short weekday name within the same week of the year, and otherwise a yy-MM-dd date.
 * "Now" comes from the clock field, which the constructor sets to a source returning the current
 * time.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.res.StringRes;

/**
 * Helps format dates relative to other things.
 */
public class RelativeDateFormatter {

    private DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
    /**
     * Uses a hyphen between hour and minute, so 9:05 PM renders as "09-05 PM".
     */
    private DateFormat timeFormat = new SimpleDateFormat("hh-mm a", Locale.getDefault());
    private DateSource clock;

    /**
     * Constructor
     */
    public RelativeDateFormatter() {
        clock = new DateSource() {

            @Override
            public Date getDate() {
                return new Date();
            }
        };
    }

    /**
     * Get a formatted string describing relative difference between the received date and now
     *
     * @param theDate The date to compare with now
     * @return formatted relative string
     */
    public String formatRelative(Date theDate, Context context) {

        String toReturn = null;

        if (theDate != null) {
            GregorianCalendar receivedAt = new GregorianCalendar();
            receivedAt.setTime(theDate);

            GregorianCalendar currentAt = new GregorianCalendar();
            currentAt.setTime(clock.getDate());

            int currentDay = currentAt.get(GregorianCalendar.DAY_OF_YEAR);
            int receivedDay = receivedAt.get(GregorianCalendar.DAY_OF_YEAR);

            int yearDiff = currentAt.get(GregorianCalendar.YEAR) - receivedAt.get(GregorianCalendar.YEAR);

            // Length of the received date's year, used to catch the year boundary: received 31 Dec
            // of a leap year (day 366) with now on 1 Jan gives yearDiff 1, currentDay 1,
            // receivedDay 366, so "yesterday".
            int maxDays = receivedAt.isLeapYear(receivedAt.get(GregorianCalendar.YEAR)) ? 366 : 365;

            if ((currentDay == receivedDay) && yearDiff == 0) {
                toReturn = timeFormat.format(receivedAt.getTime());
            } else if ((yearDiff == 0 && currentDay - 1 == receivedDay) ||
                    (yearDiff == 1 && currentDay == 1 && receivedDay == maxDays)) {
                toReturn = context.getString(StringRes.yesterday);
            } else if (currentAt.get(GregorianCalendar.WEEK_OF_YEAR) == receivedAt.get(GregorianCalendar.WEEK_OF_YEAR)
                    && yearDiff == 0) {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the indexes of the short
                // weekdays array, whose index 0 is unused.
                toReturn = DateFormatSymbols.getInstance().getShortWeekdays()[receivedAt.get(GregorianCalendar.DAY_OF_WEEK)];
            }

            // Reached when no earlier branch matched; a null input date skips everything and
            // returns null.
            if (TextUtils.isEmpty(toReturn)) {
                toReturn = dateFormat.format(receivedAt.getTime());
            }
        }

        return toReturn;
    }
}
