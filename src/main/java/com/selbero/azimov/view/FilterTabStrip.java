/*
 * Configures an inherited tab strip as a filter bar driven by its own ViewPager and
 * VenuePagerAdapter, and reports page selections to an optional FilterChangeListener as a venue id
 * plus position. The constructor runs setUp, which styles the strip, builds the pager and adapter,
 * hands the pager to setViewPager and installs the page listener. setCurrentItem moves that same
 * pager.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapters.VenuePagerAdapter;
import app.res.DrawableResIds;
import app.util.TabStripStyler;
import widgets.FilterTabViewCreator;

/**
 * Simple filter tab strip implementation
 */
public class FilterTabStrip extends CustomTabStrip {
    /**
     * Receives the id that VenuePagerAdapter.getVenueId returns for the selected position, with
     * that position as the second argument.
     */
    public interface FilterChangeListener {
        /**
         * Notify change in the item selected
         *
         * @param itemId
         */
        void onFilterChanged(long itemId, int i);
    }
    /**
     * Pager adapter
     */
    private VenuePagerAdapter adapter;

    /**
     * Listener for this
     */
    private FilterChangeListener filterChangeListener;

    /**
     * The index that is selected currently
     */
    private int selectedIndex = -1;

    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    /**
     * Set up
     */
    private void setUp() {
        TabStripStyler.applyDefaultStyle(this);

        // setMinimumHeight takes raw pixels, so this is 42 px whatever the screen density.
        setMinimumHeight(42);

        setViewCreator(new FilterTabViewCreator());

        setTabPaddingLeftRight(0);
        setIndicatorHeight(0);

        setTabBackground(DrawableResIds.filterTabBackground);

        final ViewPager pager = new ViewPager(getContext());
        // Assigned inline so the field and the pager share one adapter instance, which
        // onPageSelected reads to turn a position into an id.
        pager.setAdapter(adapter = new VenuePagerAdapter());
        setViewPager(pager);

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                final long itemId = adapter.getVenueId(position);
                // The listener is told on every selection, even a repeat of the current index;
                // only the block below is skipped for repeats.
                if (filterChangeListener != null) {
                    filterChangeListener.onFilterChanged(itemId, position);
                }

                // selectedIndex starts at -1, so the first selection, even of position 0, counts
                // as a change and moves the pager and refreshes the adapter.
                if (position != selectedIndex) {
                    selectedIndex = position;
                    FilterTabStrip.this.pager.setCurrentItem(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setFillViewport(true);
        setShouldExpand(true);
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }

    public void setOnFilterChangeListener(FilterChangeListener listener) {
        filterChangeListener = listener;
    }
}
