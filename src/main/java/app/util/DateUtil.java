package app.util;

import android.text.TextUtils;

import com.selbero.azimov.Controller;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.config.AppConfig;
import app.res.StringRes;

public class DateUtil {
    /**
     * Date formatter for ISO8601 format:
     *
     * yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    private static final ThreadLocal<SimpleDateFormat> isoFormat =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    final SimpleDateFormat format =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                                    Locale.US);
                    format.setTimeZone(DateUtil.getUtc());
                    return format;
                }
            };

    /**
     * Timezone abbreviation for the default timezone (device timezone).
     */
    private static final ThreadLocal<SimpleDateFormat> zoneFormat =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    final SimpleDateFormat format =
                            new SimpleDateFormat("z");
                    return format;
                }
            };

    /**
     * Timezone abbreviation for the application timezone.
     */
    private static final ThreadLocal<SimpleDateFormat> zoneFormatTz =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    final SimpleDateFormat format =
                            new SimpleDateFormat("z");
                    return format;
                }

                // The zone is set again on every get, so a changed configured zone reaches threads
                // whose formatter already exists.
                @Override
                public SimpleDateFormat get() {
                    final SimpleDateFormat format = super.get();
                    format.setTimeZone(DateUtil.getAppTimeZone());
                    return format;
                }
            };

    /**
     * Date formatter for UTC:
     *
     * yyyy-MM-dd HH:mm:ss
     */
    private static final ThreadLocal<SimpleDateFormat> utcFormat =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    final SimpleDateFormat format =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                    Locale.US);
                    format.setTimeZone(DateUtil.getUtc());
                    return format;
                }
            };

    /**
     * reset() clears all five fields together; each getter refills its own field on first use.
     */
    private static TimeZone cachedTimeZone;
    private static String cachedTimeZoneId;
    public static Integer cachedOffset;
    public static TimeZone defaultTimeZone;
    public static Integer defaultRawOffset;

    /**
     * Return the current date.
     */
    public static Date now() {
        return new Date();
    }

    /**
     * Retrieve dates in a format of:
     * <p>
     * 2008-09-20T19:00:00Z.
     * <p>
     * Returns Date() on success, null on failure.
     */
    public static Date parseIso8601(String dateText) {
        try {
            final SimpleDateFormat dateFormat = isoFormat.get();

            return dateFormat.parse(dateText);
        } catch (Throwable ex) {
            LogUtil.logDebugOrError("DateUtil", "datetimeFromIso8601( "
                    + ((dateText == null) ? "NULL" : dateText) + " )", ex);
        }

        return null;
    }

    /**
     * Parse a UTC value.
     */
    public static Date parseUtc(final String date) {
        try {
            final SimpleDateFormat dateFormat = utcFormat.get();
            return dateFormat.parse(date);
        } catch (Throwable ex) {
            LogUtil.logDebugOrError("DateUtil", ".datetime_from_utc( "
                    + ((date == null) ? "NULL" : date) + " )", ex);
            return null;
        }
    }

    /**
     * Get the full date format for a timezone.
     */
    public static SimpleDateFormat createFullDateFormat(final TimeZone zone) {
        // A new instance is created on every call, so the returned formatter may be kept, but only
        // by a single thread.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Controller.getContext().getString(StringRes.dateFormatFull));
        simpleDateFormat.setTimeZone(zone);
        return simpleDateFormat;
    }

    /**
     * Get the medium date format for a timezone.
     */
    public static SimpleDateFormat createMediumDateFormat(final TimeZone zone) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Controller.getContext().getString(StringRes.dateFormatMedium));
        simpleDateFormat.setTimeZone(zone);
        return simpleDateFormat;
    }

    /**
     * Get the short date format for a timezone.
     */
    public static SimpleDateFormat createShortDateFormat(final TimeZone zone) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Controller.getContext().getString(StringRes.dateFormatShort));
        simpleDateFormat.setTimeZone(zone);
        return simpleDateFormat;
    }

    /**
     * Format a date in the application timezone for display.
     */
    public static String formatTimeZoneDate(final Date dateToFormat) {
        // The pattern comes from configuration and is parsed in the default locale.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConfig.favoritesEventsDayHeader());
        simpleDateFormat.setTimeZone(getAppTimeZone());
        return simpleDateFormat.format(dateToFormat);
    }

    /**
     * Format the date in UTC with the given pattern.
     * Returns null on failure.
     */
    public static String formatDate(Date date, String dateFormat) {
        // An invalid pattern or a null date both end in null after the error is logged.
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
            dateFormatter.setTimeZone(getUtc());
            return dateFormatter.format(date);

        } catch (Throwable ex) {
            LogUtil.logDebugOrError("DateUtil", "getDateStringFromDateTime( "
                    + ((date == null) ? "NULL" : date) + " )", ex);
        }

        return null;
    }

    /**
     * Return the date and time as a UTC string.
     * If null, return null.
     */
    public static String formatUtc(Date date) {
        // The thread's shared formatter is used, so the output is always UTC.
        return (date == null) ? null : utcFormat.get().format(date);
    }

    /**
     * Return the day in the end timezone followed by a space,
     * or an empty string if it is the same day as in the start timezone.
     */
    public static String diffDayLabel(final Date date, final TimeZone startTimeZone, final TimeZone endTimeZone) {

        final SimpleDateFormat startFormat = DateUtil.createMediumDateFormat(startTimeZone);
        final String startDay = startFormat.format(date);

        final SimpleDateFormat endFormat = DateUtil.createMediumDateFormat(endTimeZone);
        final String endDay = endFormat.format(date);

        // For example 23:00 in UTC is 01:00 the next day in UTC+2, so that next day's medium date
        // plus a space is returned.
        return startDay.equals(endDay) ? "" : (endDay + " ");
    }

    /**
     * Get default timezone.
     */
    public static TimeZone getDefaultTimeZone() {
        // This is read once; a later device zone change is seen only after reset().
        if (null == defaultTimeZone) {
            defaultTimeZone = TimeZone.getDefault();
        }

        return defaultTimeZone;
    }

    /**
     * Get default timezone offset.
     */
    public static int getDefaultRawOffset() {
        if (null == defaultRawOffset) {
            // The raw offset excludes daylight saving time.
            defaultRawOffset = getDefaultTimeZone().getRawOffset();
        }

        return defaultRawOffset;
    }

    /**
     * Get the zone abbreviation string.
     */
    public static String getZoneAbbreviation() {
        return zoneFormat.get().format(new Date());
    }

    /**
     * Get the application timezone, UTC if none is configured.
     */
    public static TimeZone getAppTimeZone() {
        String defaultTimezone = AppConfig.defaultTimezone();

        if (TextUtils.isEmpty(defaultTimezone)) {
            // An empty or missing configuration falls back to UTC.
            defaultTimezone = "UTC";
        }

        // The zone is rebuilt whenever the configured id changes. getAppRawOffset keeps a separate
        // cache that only reset() clears.
        if (null == cachedTimeZone || null == cachedTimeZoneId || !defaultTimezone.equals(cachedTimeZoneId)) {
            cachedTimeZoneId = defaultTimezone;
            cachedTimeZone = TimeZone.getTimeZone(defaultTimezone);
        }

        return cachedTimeZone;
    }

    /**
     * Return the raw offset.
     */
    public static int getAppRawOffset() {
        if (null == cachedOffset) {
            cachedOffset = getAppTimeZone().getRawOffset();
        }

        return cachedOffset;
    }

    /**
     * Get the zone abbreviation string for the application timezone.
     */
    public static String getAppZoneAbbreviation() {
        return zoneFormatTz.get().format(new Date());
    }

    /**
     * Return the configured hour at which the schedule day starts.
     */
    public static int getWeekStart() {
        // The value is the configured hour at which a schedule day starts, not a weekday.
        return AppConfig.scheduleHourDayStart();
    }

    /**
     * Get a formatting for a timezone
     */
    public static SimpleDateFormat createFormatForZone(TimeZone zone) {
        final SimpleDateFormat format =
                new SimpleDateFormat(AppConfig.scheduleCalendarFullFormat(),
                        Locale.getDefault());
        format.setTimeZone(zone);
        return format;
    }

    /**
     * Get the date and time format of a start time, e.g. "Tue, Mar 5 9:00 AM", for a timezone.
     */
    public static SimpleDateFormat createDateTimeFormat(final TimeZone zone) {
        final SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d h:mm a", Locale.getDefault());
        format.setTimeZone(zone);
        return format;
    }

    /**
     * Get the time format, e.g. "9:00 AM", for a timezone.
     */
    public static SimpleDateFormat createTimeFormat(final TimeZone zone) {
        final SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        format.setTimeZone(zone);
        return format;
    }

    /**
     * Get the UTC timezone.
     */
    public static TimeZone getUtc() {
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * Check if the given date is the same day.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Both calendars use the device default zone, not the application zone.
        final Calendar sameday1 = Calendar.getInstance();
        final Calendar sameday2 = Calendar.getInstance();
        sameday1.setTime(date1);
        sameday2.setTime(date2);
        return sameday1.get(Calendar.YEAR) == sameday2.get(Calendar.YEAR)
                && sameday1.get(Calendar.DAY_OF_YEAR) == sameday2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Convert the date in ISO format.
     */
    public static String toIso8601(Date date) {
        // A null date gives null, as in formatDate.
        return formatDate(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * Clear the cached timezones and offsets and compute them again.
     */
    public static void reset() {

        defaultTimeZone = null;
        defaultRawOffset = null;

        cachedTimeZone = null;
        cachedTimeZoneId = null;
        cachedOffset = null;

        // The caches are refilled right away, default zone first, so later reads do not pay for
        // the lookup.
        getDefaultRawOffset();
        getAppRawOffset();
    }

    /**
     * Wrapper on the date utility.
     */
    public static class DateWrapper {
        private final Date date;

        /**
         * Constructor
         */
        private DateWrapper(Date date) {
            this.date = date;
        }

        /**
         * Assign with a date.
         */
        public static DateWrapper of(Date date) {
            return new DateWrapper(date);
        }

        /**
         * Parse an iso8601 date.
         */
        public static DateWrapper parse2(String date) {
            // If parsing fails, a null date is wrapped. toIso8601 and toDisplayString then return
            // null.
            return new DateWrapper(DateUtil.parseIso8601(date));
        }

        /**
         * Create with date now.
         */
        public static DateWrapper now() {
            return of(DateUtil.now());
        }

        /**
         * Parse the given UTC date.
         */
        public static DateWrapper parseUtc(final String date) {
            return new DateWrapper(DateUtil.parseUtc(date));
        }

        /**
         * Return the date object.
         */
        public Date getDate() {
            return date;
        }

        /**
         * Format ISO8601.
         */
        public String toIso8601() {
            return DateUtil.toIso8601(date);
        }

        /**
         * Return as UTC string.
         */
        public String toDisplayString() {
            return DateUtil.formatUtc(date);
        }
    }
}
