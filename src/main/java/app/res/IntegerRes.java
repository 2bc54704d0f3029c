/*
 * Mirrors integer resource ids from R under the same names as public constants; each value is an
 * id, and the integer itself comes from Resources.getInteger, so the value can differ per resource
 * configuration.
 */
package app.res;

import com.salesforce.dreamforce.R;

/**
 * Integer ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class IntegerRes {

    public static final int allCapsFlag = R.integer.allCapsFlag;
    public static final int bottom_bar_text_style = R.integer.bottom_bar_text_style;
    public static final int card_subtitle_text_size = R.integer.card_subtitle_text_size;
    public static final int card_text_size = R.integer.card_text_size;
    public static final int card_title_margin = R.integer.card_title_margin;
    /**
     * columnCount and the other fields hold ids, not counts or flags; using a field directly as
     * the number it names gives the id's value, not the resource's.
     */
    public static final int columnCount = R.integer.columnCount;
    public static final int defaultSkipTextAlign = R.integer.defaultSkipTextAlign;
    public static final int defaultSkipTextStyle = R.integer.defaultSkipTextStyle;
    public static final int defaultTextStyle = R.integer.defaultTextStyle;
    public static final int detailsBlurAlpha = R.integer.detailsBlurAlpha;
    public static final int detailsBlurIntensity = R.integer.detailsBlurIntensity;
    public static final int detailsHeaderMode = R.integer.detailsHeaderMode;
    public static final int detailsHeaderTextStyle = R.integer.detailsHeaderTextStyle;
    public static final int detailsTabsAllCaps = R.integer.detailsTabsAllCaps;
    public static final int detailsTitleMaxSize = R.integer.detailsTitleMaxSize;
    public static final int headerAllCaps = R.integer.headerAllCaps;
    public static final int headerGravity = R.integer.headerGravity;
    public static final int headerMaxLines = R.integer.headerMaxLines;
    public static final int headerTypeface = R.integer.headerTypeface;
    public static final int interstitialSkipTextStyle = R.integer.interstitialSkipTextStyle;
    public static final int list_fading_edge_length = R.integer.list_fading_edge_length;
    public static final int messageMaxLines = R.integer.messageMaxLines;
    public static final int noStatsTextGravity = R.integer.noStatsTextGravity;
    public static final int profileBannerAlpha = R.integer.profileBannerAlpha;
    public static final int profileBlurRadius = R.integer.profileBlurRadius;
    public static final int refreshDays = R.integer.refreshDays;
    public static final int scheduleHourDayStart = R.integer.scheduleHourDayStart;
    public static final int tabAllCaps = R.integer.tabAllCaps;
    /**
     * Same name as DimenIds.tabTextSize but taken from R.integer, so it is another id and must be
     * read with getInteger, not as a dimension.
     */
    public static final int tabTextSize = R.integer.tabTextSize;
    public static final int tabTextStyle = R.integer.tabTextStyle;

    /**
     * Private so that this final class only ever serves its static ids; a resource removed from R
     * breaks compilation here rather than failing at run time.
     */
    private IntegerRes() {
    }
}
