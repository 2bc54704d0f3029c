/*
 * Draws a horizontally scrolling row of tabs, one per page of a ViewPager's adapter, with an
 * indicator line under the current tab, a full-width underline and dividers between tabs.
 * setViewPager must get a pager that already has an adapter; it hooks InternalPageListener into
 * the pager and calls updateTabs, which rebuilds the tab views and styles them through
 * updateTabStyles. From then on pager callbacks update currentPosition, positionOffset and
 * selectedPosition, scroll the strip to keep the tab in view and redraw, and an optional
 * pageChangeListener receives each callback too. Tab clicks only move the pager, so selection
 * flows back through the pager's own events.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.model.Theme;

import app.res.DrawableResIds;
import app.res.IntegerRes;
import res.StyleableIds;
import app.util.FontManager;

import java.util.Locale;

/**
 * An interactive display of a {@link ViewPager}'s current state, providing a
 * clickable indication of what pages out of the total number exist.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private ColorStateList textColor;
    protected ViewPager pager;
    /**
     * One instance, added to the pager in setViewPager; it feeds the position fields read by
     * onDraw and scrollToTab.
     */
    private final InternalPageListener internalPageListener = new InternalPageListener();
    private final Paint dividerPaint;
    private final Paint rectPaint;
    /**
     * Shared by every tab in updateTabStyles: wrap-content width, full height.
     */
    private final LinearLayout.LayoutParams defaultTabLayoutParams;
    protected LinearLayout tabsContainer;
    private Locale locale;
    /**
     * Optional outside listener; InternalPageListener forwards every pager callback to it.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    protected int tabCount;
    /**
     * currentPosition is the page the pager is scrolling from and drives the indicator and strip
     * scrolling; selectedPosition is the last page passed to onPageSelected and only drives each
     * tab's selected state.
     */
    private int currentPosition = 0;
    private int selectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, set in
     * onPageScrolled.
     */
    private float positionOffset = 0;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    protected boolean shouldExpand = false;
    protected boolean allCaps = true;
    /**
     * These sizes start in dp (textSize in sp) and are converted to pixels in the constructor
     * before XML attributes may override them.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPaddingLeftRight = 24;
    private int textSize = 12;
    private int textStyle = Typeface.BOLD;
    /**
     * Last x passed to scrollTo, so scrollToTab can skip repeat scrolls to the same spot.
     */
    private int lastScrollX = 0;
    private int tabBackgroundResId = DrawableResIds.tabBackground;

    /**
     * When set, it takes precedence over tabBackgroundResId in updateTabStyles.
     */
    private StateListDrawable tabBackgroundDrawable;

    /**
     * Passed to obtainStyledAttributes, so index 0 of the result is textSize and index 1 is
     * textColor, matching this order.
     */
    private static final int[] TEXT_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.textColor
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; it has to run here to paint the indicator, underline
        // and dividers.
        setWillNotDraw(false);

        // Stretches the tab container to the viewport width when the tabs together are narrower
        // than the strip.
        setFillViewport(true);
        this.tabsContainer = new TabContainerLayout(context);
        this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
        this.tabsContainer.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPaddingLeftRight = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);
        final int dividerSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm);

        final TypedArray textA = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // An XML text size overrides the converted default; a missing text color falls back to a
        // single fixed color.
        textSize = textA.getDimensionPixelSize(0, textSize);
        textColor = textA.getColorStateList(1);
        if (textColor == null) {
            textColor = ColorStateList.valueOf(0xFF666666);
        }
        textA.recycle();

        // get system attrs (android:textSize and android:textColor)

        // get custom attrs
        final TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.PagerSlidingTabStrip);

        // Each custom attribute falls back to the current field value, so an absent attribute
        // keeps the dp-converted default.
        indicatorColor = a.getColor(StyleableIds.PagerSlidingTabStrip_indicatorColor, indicatorColor);
        underlineColor = a.getColor(StyleableIds.PagerSlidingTabStrip_underlineColor, underlineColor);
        dividerColor = a.getColor(StyleableIds.PagerSlidingTabStrip_dividerColor, dividerColor);
        indicatorHeight = a
                .getDimensionPixelSize(StyleableIds.PagerSlidingTabStrip_indicatorHeight, indicatorHeight);
        underlineHeight = a
                .getDimensionPixelSize(StyleableIds.PagerSlidingTabStrip_underlineHeight, underlineHeight);
        dividerPadding = a
                .getDimensionPixelSize(StyleableIds.PagerSlidingTabStrip_dividerPadding, dividerPadding);
        tabPaddingLeftRight = a
                .getDimensionPixelSize(StyleableIds.PagerSlidingTabStrip_tabPaddingLeftRight, tabPaddingLeftRight);
        tabBackgroundResId = a.getResourceId(StyleableIds.PagerSlidingTabStrip_tabBackground, tabBackgroundResId);
        shouldExpand = a.getBoolean(StyleableIds.PagerSlidingTabStrip_shouldExpand, shouldExpand);
        scrollOffset = a
                .getDimensionPixelSize(StyleableIds.PagerSlidingTabStrip_scrollOffset, scrollOffset);
        allCaps = a.getBoolean(StyleableIds.PagerSlidingTabStrip_textAllCaps, allCaps);
        a.recycle();

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerSize);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);


        if (locale == null) {
            locale = getResources().getConfiguration().getLocales().get(0);
        }
    }

    /**
     * Add icon button
     *
     * @param resId
     * @return
     */
    private View createIconButton(int resId) {
        ImageButton button = new TabIconButton(getContext());
        button.setImageResource(resId);
        return button;
    }

    /**
     * Create text view
     *
     * @param text
     *
     * @return
     */
    private View createTextTab(CharSequence text) {
        // The size here comes from a theme integer through setTextSize, which uses sp; updateTabs
        // then runs updateTabStyles, which sets the size again in pixels on any tab that is a
        // TextView.
        final int tabTextSize =
                Theme.DimenBuilder.of(getContext()).setDefaultResource(IntegerRes.tabTextSize).resolveInteger();

        AzimovTextView textView = new AzimovTextView(getContext());
        textView.setTextSize(tabTextSize);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Add tab
     *
     * @param position
     */
    private void addTab(final int position) {
        View tabView = getTabView(position);

        tabView.setFocusable(true);
        // The lambda captures this tab's position; a click only moves the pager, and
        // InternalPageListener then updates the selection and the indicator.
        tabView.setOnClickListener(v -> onTabClick(position, v));

        tabsContainer.addView(tabView);
    }

    /**
     * Handle tab click
     *
     * @param position
     * @param v
     */
    private void onTabClick(int position, View v) {
        pager.setCurrentItem(position);
    }

    /**
     * Scroll to a tab
     *
     * @param position
     * @param offset
     */
    private void scrollToTab(int position, int offset) {
        // With no tabs there is no child whose left edge could be read.
        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Example: scrollOffset 156 px, tab left 300 and offset 50 give 194, leaving part of the
        // previous tab visible; only the first tab at rest scrolls to its own left edge with
        // nothing subtracted.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // Skipping equal targets avoids calling scrollTo on every scroll callback when the target
        // has not moved.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public int getTabBackground() {
        return tabBackgroundResId;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    /**
     * Get view for a tab
     *
     * @param position
     *
     * @return
     */
    protected View getTabView(int position) {
        View v;

        // Adapters implementing PageIconProvider get icon buttons built from the returned resource
        // id; others get text tabs from getPageTitle, or a null title when there is no adapter.
        if (pager.getAdapter() instanceof PageIconProvider) {
            // If so, create an icon view
            v = createIconButton(((PageIconProvider) pager.getAdapter())
                    .getPageIcon(position));
        } else {
            // Otherwise it must provide titles for the page view descriptions
            final PagerAdapter adapter = pager.getAdapter();
            v = createTextTab(adapter == null ?
                    null :
                    adapter
                            .getPageTitle(position));
        }

        return v;
    }

    public void updateTabs() {
        // Every call drops all tab views and builds one per adapter page before restyling them.
        tabsContainer.removeAllViews();
        if (pager != null && pager.getAdapter() != null) {

            tabCount = pager.getAdapter().getCount();

            for (int i = 0; i < tabCount; i++) {
                addTab(i);
            }
        }

        updateTabStyles();

        // Tab positions are only known after layout, so this one-shot listener removes itself on
        // its first call and then scrolls to the pager's current page.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (pager != null) {
                            currentPosition = pager.getCurrentItem();
                        }
                        scrollToTab(currentPosition, 0);
                    }
                });

    }

    /**
     * Update tab styles
     */
    protected void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);

            // Styling is reapplied to every tab; newDrawable from the constant state gives each
            // tab its own drawable instance, so tabs don't share one drawable's state.
            v.setLayoutParams(defaultTabLayoutParams);
            if (tabBackgroundDrawable != null) {
                v.setBackground(tabBackgroundDrawable.getConstantState().newDrawable());
            } else {
                v.setBackgroundResource(tabBackgroundResId);
            }
            v.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);

            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                tab.setTextColor(textColor);
                // Only TextView tabs get text size in pixels, color, font style and caps; icon
                // buttons get layout, background and padding only.
                FontManager.getInstance(getContext()).applyStyleChecked(tab, this.textStyle, true);

                if (allCaps) {
                    tab.setAllCaps(true);
                }
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        // draw indicator line

        rectPaint.setColor(indicatorColor);


        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Selected state is set on every tab at each draw from selectedPosition, so state-list
            // backgrounds and colors follow the pager.
            tabsContainer.getChildAt(i).setSelected(i == selectedPosition);
        }

        // default: line below the current tab
        View currentTab = tabsContainer.getChildAt(currentPosition);

        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (positionOffset > 0f && currentPosition < tabCount - 1) {

            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Linear blend between tabs: with the current tab at 0..100, the next at 100..250 and
            // offset 0.4, the line spans 40 to 160. On the last tab the offset is ignored and the
            // line stays under it.
            lineLeft = positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft;
            lineRight = positionOffset * nextTabRight + (1f - positionOffset) * lineRight;
        }

        // The indicator rises from the bottom edge by indicatorHeight; the underline drawn next
        // covers the same bottom band up to underlineHeight in its own color.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);


        // draw underline
        rectPaint.setColor(underlineColor);
        // Spans the whole tab container, which can be wider than the visible strip when tabs
        // overflow.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // draw divider
        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of each tab except the last, inset by dividerPadding at
        // top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only one position is saved, so both current and selected positions restart from it.
        currentPosition = savedState.savedPosition;
        selectedPosition = savedState.savedPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // currentPosition, not selectedPosition, is the value saved.
        savedState.savedPosition = currentPosition;
        return savedState;
    }

    /**
     * setAllCaps, setTabBackground and setTabBackgroundStateListDrawable only store the value; it
     * reaches the tabs at the next updateTabStyles, run by updateTabs or by a text or padding
     * setter.
     */
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /**
     * Setters for values used only by onDraw just invalidate; setters for tab view styling call
     * updateTabStyles instead.
     */
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getContext().getColor(resId);
        invalidate();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getContext().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
    }

    public void setTabBackgroundStateListDrawable(StateListDrawable resId) {
        this.tabBackgroundDrawable = resId;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = ColorStateList.valueOf(textColor);
        updateTabStyles();
    }

    public void setTextColor(ColorStateList textColors) {
        this.textColor = textColors;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        this.textColor = this.getContext().getColorStateList(resId);
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        updateTabStyles();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getContext().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * Set view pager
     *
     * @param pager
     */
    public void setViewPager(ViewPager pager) {
        // The pager is stored before the adapter check, and the exception means the adapter must
        // be set on the pager before this call.
        this.pager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Adds the shared internal listener, then builds the tabs from the adapter.
        pager.addOnPageChangeListener(internalPageListener);
        updateTabs();
    }

    /**
     * Carries the current tab index across instance state save and restore; the Parcel constructor
     * reads the int in the same place writeToParcel writes it, after the super state.
     */
    static class SavedState extends BaseSavedState {
        int savedPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            savedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Implemented by a pager adapter to get icon tabs; getPageIcon returns a drawable resource id
     * that is passed to setImageResource.
     */
    public interface PageIconProvider {
        int getPageIcon(int position);
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the pager settles, the strip snaps to the settled page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(pager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
            // The outside listener hears the selection first; the selected state itself reaches
            // the tabs on the next draw.
            selectedPosition = position;
            invalidate();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            PagerSlidingTabStrip.this.positionOffset = positionOffset;

            // getChildAt returns null when no tab exists for this position, so scrolling is
            // skipped but the redraw still happens.
            View currentTab = tabsContainer.getChildAt(position);
            if (currentTab != null) {
                // The scroll target follows the swipe: a 120 px tab at offset 0.5 moves the target
                // 60 px past the tab's left edge.
                int offset = (int) (positionOffset * currentTab.getWidth());
                scrollToTab(position, offset);
            }

            invalidate();

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }
}
