/*
 * Gathers, under short names, the integer ids that the generated R class holds in its color group
 * for entries whose names start with schedule_, so other code can reach them through one holder.
 * Each field is a static final value, set when the class is initialised and never changed after.
 * The class keeps no other state and cannot be instantiated from outside.
 */
package app.schedule.di;

import com.salesforce.dreamforce.R;

/**
 * Colour ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ResourceIds {

    /**
     * Every field below reads from R.color, including those named for sizes, padding, heights or a
     * radius. Each field name is its entry's name with the schedule_ prefix dropped, as
     * dayHeaderTextColor reads schedule_dayHeaderTextColor.
     */
    public static final int dayHeaderTextColor = R.color.schedule_dayHeaderTextColor;
    public static final int dayHeaderTextSize = R.color.schedule_dayHeaderTextSize;
    public static final int dayOfMonthColorFirst = R.color.schedule_dayOfMonthColorFirst;
    public static final int dayOfMonthColorSecond = R.color.schedule_dayOfMonthColorSecond;
    public static final int dayOfMonthTextSize = R.color.schedule_dayOfMonthTextSize;
    public static final int dayOfWeekColorFirst = R.color.schedule_dayOfWeekColorFirst;
    public static final int dayOfWeekColorSecond = R.color.schedule_dayOfWeekColorSecond;
    public static final int dayOfWeekTextSize = R.color.schedule_dayOfWeekTextSize;
    public static final int dayPagerIndicatorColor = R.color.schedule_dayPagerIndicatorColor;
    public static final int dayPagerInnerPadding = R.color.schedule_dayPagerInnerPadding;
    public static final int dayPagerPadding = R.color.schedule_dayPagerPadding;
    public static final int dayPagerSelectedColor = R.color.schedule_dayPagerSelectedColor;
    public static final int daySelectorBackgroundColor = R.color.schedule_daySelectorBackgroundColor;
    public static final int daySelectorHeight = R.color.schedule_daySelectorHeight;
    public static final int dayTextSize = R.color.schedule_dayTextSize;
    public static final int headerHeight = R.color.schedule_headerHeight;
    public static final int headerPadding = R.color.schedule_headerPadding;
    public static final int headerTextColor = R.color.schedule_headerTextColor;
    public static final int monthHeaderTextSize = R.color.schedule_monthHeaderTextSize;
    public static final int monthTextColor = R.color.schedule_monthTextColor;
    public static final int monthTextSize = R.color.schedule_monthTextSize;
    public static final int primaryColor = R.color.schedule_primaryColor;
    public static final int secondaryColor = R.color.schedule_secondaryColor;
    public static final int sectionHeaderColor = R.color.schedule_sectionHeaderColor;
    public static final int selectorCornerRadius = R.color.schedule_selectorCornerRadius;
    public static final int todayTextColor = R.color.schedule_todayTextColor;

    /**
     * Private and empty, so the class only serves as a holder of these constants.
     */
    private ResourceIds() {
    }
}
