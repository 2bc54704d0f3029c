/*
 * Shows one dot per page of a bound ViewPager and highlights the current one. setViewPager
 * registers this view as a page-change listener and registers a DataSetObserver on the adapter.
 * Adapter changes and page selections both lead to syncWithAdapter and updateSelection: the dots
 * are rebuilt when the page count differs, and then the selected and unselected drawables are
 * swapped. Tapping a dot moves the pager to the page index stored in its tag. Page callbacks are
 * passed on to an optional pageListener after the dots are updated. In the layout editor, five
 * sample dots are drawn with the second one selected.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.DrawableResIds;
import res.StyleableIds;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DotIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {

    //region Variables
    private int currentPosition = 0;
    /**
     * Drawable ids for the two dot states. init may replace them from layout attributes before any
     * dot is created.
     */
    private int unselectedDotRes = DrawableResIds.dot_unselected;
    private int selectedDotRes = DrawableResIds.dot_selected;
    /**
     * Left and right margin of every dot in pixels, computed in init from 4 dp.
     */
    private int dotMargin;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Adapter the observer is registered on. It is kept so the observer can be unregistered from
     * the same instance when another pager is bound.
     */
    private PagerAdapter boundAdapter;

    /**
     * Dots in child order. Index i matches page i and the tag of that ImageView.
     */
    private final List<ImageView> dots = new ArrayList<>();
    /**
     * Re-syncs the dots whenever the bound adapter reports a change or an invalidation.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            syncWithAdapter();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            syncWithAdapter();
        }
    };
    //endregion

    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Custom drawables override the defaults only when the layout supplies attributes. The
            // TypedArray is recycled after reading.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.DotIndicatorView);
            unselectedDotRes = a.getResourceId(StyleableIds.DotIndicatorView_dotUnselected, DrawableResIds.dot_unselected);
            selectedDotRes = a.getResourceId(StyleableIds.DotIndicatorView_dotSelected, DrawableResIds.dot_selected);
            a.recycle();
        }

        this.dotMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

        // Edit mode has no pager, so preview dots are drawn directly. updateSelection skips its
        // bound-pager check only in this mode.
        if (isInEditMode()) {
            createDots(5);
            setCurrentItem(1);
            requestLayout();
        }

        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void createDots(int count) {
        // Children and the list are cleared together, so each dot's index keeps matching its page.
        removeAllViews();
        dots.clear();

        for (int i = 0; i < count; ++i) {
            final ImageView iv = new ImageView(getContext());
            // The page index is stored as the tag so the shared click handler can read which page
            // to select.
            iv.setTag(i);
            iv.setImageDrawable(ContextCompat.getDrawable(getContext(), unselectedDotRes));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (viewPager != null && tag instanceof Integer) {
                        viewPager.setCurrentItem((Integer) tag);
                    }
                }
            });

            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            lp.setMargins(dotMargin, 0, dotMargin, 0);
            addView(iv, lp);
            dots.add(iv);
        }
    }

    /**
     * Does nothing before a pager is bound. Dots are rebuilt only when the count changes: going
     * from 3 to 5 pages recreates all five dots, while the same count just refreshes their
     * drawables.
     */
    public void syncWithAdapter() {
        if (viewPager == null) {
            return;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();

        if (count != dots.size()) {
            createDots(count);
        }

        // A stored position at or beyond the page count falls back to 0.
        if (currentPosition >= count) {
            currentPosition = 0;
        }

        // false leaves the pager where it is, since this sync follows the pager rather than
        // driving it.
        updateSelection(currentPosition, false);
    }

    /**
     * Stores the position even when no pager is bound, so a later sync uses it. With 4 dots and
     * position 2, dot 2 gets selectedDotRes and dots 0, 1 and 3 get unselectedDotRes. A position
     * outside 0..size-1 leaves every dot unselected.
     */
    public void updateSelection(int position, boolean shouldUpdatePager) {
        currentPosition = position;

        // Nothing to update until a ViewPager has been bound
        if (!isInEditMode() && viewPager == null) {
            LogUtil.logWarning("DotIndicatorView", "ViewPager has not been bound.");
            return;
        }

        // Update the view pager, if required
        if (viewPager != null && shouldUpdatePager) {
            viewPager.setCurrentItem(position);
        }

        for (int i = 0; i < dots.size(); ++i) {
            // Get the dot
            ImageView dot = dots.get(i);
            if (dot == null) {
                continue;
            }

            // Highlight the selected dot
            int drawableToUse = (i == position) ? selectedDotRes : unselectedDotRes;
            Drawable d = ContextCompat.getDrawable(getContext(), drawableToUse);
            dot.setImageDrawable(d);
        }
    }

    public void setCurrentItem(int currentItem) {
        updateSelection(currentItem, true);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener vpListener) {
        pageListener = vpListener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager twice is a no-op, so the observer and listener are not registered
        // twice.
        if (this.viewPager == viewPager) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            LogUtil.logWarning("DotIndicatorView", "ViewPager does not have adapter instance.");
            return;
        }
        // The old pager's listener and the old adapter's observer are removed before switching, so
        // the previous adapter no longer triggers syncs.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            boundAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.viewPager = viewPager;
        boundAdapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        viewPager.addOnPageChangeListener(this);
        // Builds the dots right away for the new adapter's current count.
        syncWithAdapter();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dots are updated before the external listener hears of the selection.
        updateSelection(position, false);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
