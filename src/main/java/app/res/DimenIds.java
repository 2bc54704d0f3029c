/*
 * Mirrors dimension resource ids from R under the same names as public constants, so other code
 * can name them through this class; each value is an id, read through Resources.getDimension or
 * getDimensionPixelSize, not a size itself.
 */
package app.res;

import com.salesforce.dreamforce.R;

/**
 * Dimension ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class DimenIds {

    public static final int bottom_bar_text_size = R.dimen.bottom_bar_text_size;
    public static final int defaultSkipTextSize = R.dimen.defaultSkipTextSize;
    public static final int detailsHeaderTextSize = R.dimen.detailsHeaderTextSize;
    public static final int detailsItemMargin = R.dimen.detailsItemMargin;
    public static final int discover_spacing = R.dimen.discover_spacing;
    public static final int expandable_text_line_spacing = R.dimen.expandable_text_line_spacing;
    public static final int flowHorizontalSpacing = R.dimen.flowHorizontalSpacing;
    public static final int flowVerticalSpacing = R.dimen.flowVerticalSpacing;
    public static final int headerHeight = R.dimen.headerHeight;
    public static final int headerTextSize = R.dimen.headerTextSize;
    public static final int headerTopMargin = R.dimen.headerTopMargin;
    public static final int info_line_spacing = R.dimen.info_line_spacing;
    public static final int interstitialSkipTextSize = R.dimen.interstitialSkipTextSize;
    public static final int itemSpacing = R.dimen.itemSpacing;
    public static final int item_padding_horizontal = R.dimen.item_padding_horizontal;
    public static final int item_padding_vertical = R.dimen.item_padding_vertical;
    public static final int lineSpacing = R.dimen.lineSpacing;
    public static final int listMargin = R.dimen.listMargin;
    public static final int notchTextSize = R.dimen.notchTextSize;
    public static final int qrCodeSize = R.dimen.qrCodeSize;
    public static final int rowHeight = R.dimen.rowHeight;
    public static final int tabIndicatorHeight = R.dimen.tabIndicatorHeight;
    public static final int tabPaddingLeftRight = R.dimen.tabPaddingLeftRight;
    /**
     * tabTextSize here holds R.dimen's id; IntegerRes has a field of the same name that holds
     * R.integer's, which is a different id.
     */
    public static final int tabTextSize = R.dimen.tabTextSize;

    /**
     * The private constructor and final class keep this a holder of constants only, never
     * instantiated or extended; a removed or renamed resource makes its field initialiser here
     * fail to compile.
     */
    private DimenIds() {
    }
}
