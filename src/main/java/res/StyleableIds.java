/*
 * Holds the styleable arrays and attribute indices of the generated R class for the custom views.
 * An int[] field lists a view's attributes and is passed to obtainStyledAttributes. The int fields
 * named View_attr are positions in the TypedArray that call returns.
 */
package res;

import com.salesforce.dreamforce.R;

/**
 * Styleable ids of the app's custom view attributes (res/values/attrs.xml), as the generated R holds them.
 */
public final class StyleableIds {

    /**
     * For example, obtainStyledAttributes(attrs, DotIndicatorView) followed by a read at
     * DotIndicatorView_dotSelected gets that attribute's value from the XML.
     */
    public static final int[] DotIndicatorView = R.styleable.DotIndicatorView;
    public static final int DotIndicatorView_dotSelected = R.styleable.DotIndicatorView_dotSelected;
    public static final int DotIndicatorView_dotUnselected = R.styleable.DotIndicatorView_dotUnselected;
    /**
     * FlowLayout_maxLines is an index into the array that FlowLayout yields, not a count of lines.
     */
    public static final int[] FlowLayout = R.styleable.FlowLayout;
    public static final int FlowLayout_maxLines = R.styleable.FlowLayout_maxLines;
    /**
     * The PagerSlidingTabStrip_ fields below index only the TypedArray obtained with this array;
     * they are meaningless with another view's array.
     */
    public static final int[] PagerSlidingTabStrip = R.styleable.PagerSlidingTabStrip;
    public static final int PagerSlidingTabStrip_dividerColor = R.styleable.PagerSlidingTabStrip_dividerColor;
    public static final int PagerSlidingTabStrip_dividerPadding = R.styleable.PagerSlidingTabStrip_dividerPadding;
    public static final int PagerSlidingTabStrip_indicatorColor = R.styleable.PagerSlidingTabStrip_indicatorColor;
    public static final int PagerSlidingTabStrip_indicatorHeight = R.styleable.PagerSlidingTabStrip_indicatorHeight;
    public static final int PagerSlidingTabStrip_scrollOffset = R.styleable.PagerSlidingTabStrip_scrollOffset;
    public static final int PagerSlidingTabStrip_shouldExpand = R.styleable.PagerSlidingTabStrip_shouldExpand;
    public static final int PagerSlidingTabStrip_tabBackground = R.styleable.PagerSlidingTabStrip_tabBackground;
    public static final int PagerSlidingTabStrip_tabPaddingLeftRight = R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight;
    public static final int PagerSlidingTabStrip_textAllCaps = R.styleable.PagerSlidingTabStrip_textAllCaps;
    public static final int PagerSlidingTabStrip_underlineColor = R.styleable.PagerSlidingTabStrip_underlineColor;
    public static final int PagerSlidingTabStrip_underlineHeight = R.styleable.PagerSlidingTabStrip_underlineHeight;
    /**
     * ResizableImageView_fixedRatio is read from the TypedArray obtained with this array, like the
     * other indices.
     */
    public static final int[] ResizableImageView = R.styleable.ResizableImageView;
    public static final int ResizableImageView_fixedRatio = R.styleable.ResizableImageView_fixedRatio;

    private StyleableIds() {
    }
}
