/*
 * Mirrors plural resource ids from R under the same names as public constants; each id goes to
 * Resources.getQuantityString together with a count, which picks the wording for that count in the
 * current language.
 */
package app.res;

import com.salesforce.dreamforce.R;

/**
 * Plural ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class PluralRes {

    public static final int actionPoints = R.plurals.actionPoints;
    public static final int audibleDays = R.plurals.audibleDays;
    public static final int audibleHours = R.plurals.audibleHours;
    public static final int audibleMinutes = R.plurals.audibleMinutes;
    public static final int audibleWeeks = R.plurals.audibleWeeks;
    public static final int days = R.plurals.days;
    public static final int displayDays = R.plurals.displayDays;
    public static final int displayHours = R.plurals.displayHours;
    public static final int displayMinutes = R.plurals.displayMinutes;
    public static final int displayWeeks = R.plurals.displayWeeks;
    public static final int eventCount = R.plurals.eventCount;
    public static final int hours = R.plurals.hours;
    public static final int leaderboardPoints = R.plurals.leaderboardPoints;
    public static final int liveMessageReplies = R.plurals.liveMessageReplies;
    public static final int minutes = R.plurals.minutes;
    /**
     * now is a plural like the others, so it too is read with a count.
     */
    public static final int now = R.plurals.now;
    public static final int permissionsDenied = R.plurals.permissionsDenied;
    public static final int venueEvents = R.plurals.venueEvents;
    public static final int votes = R.plurals.votes;

    /**
     * No instances: the class is final and only carries these static ids.
     */
    private PluralRes() {
    }
}
