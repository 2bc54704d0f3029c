/*
 * Tab strip whose tab views come from a PageViewFactory. The factory is given the position, this
 * strip and the pager adapter, so setViewCreator must be called before tabs are built.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.events2.PageViewFactory;

public class CustomTabStrip extends PagerSlidingTabStrip {
    private PageViewFactory viewCreator;


    public CustomTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getTabView(int position) {
        return viewCreator.createPageView(position, this, pager.getAdapter());
    }

    public void setViewCreator(PageViewFactory creator) {
        this.viewCreator = creator;
    }
}
