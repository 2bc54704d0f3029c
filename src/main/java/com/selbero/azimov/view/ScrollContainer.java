package com.selbero.azimov.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroll view that tells its listener each time it scrolls.
 */
public class ScrollContainer extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(ScrollContainer scrollContainer, int x, int y, int lastX, int lastY);
    }

    private ScrollListener scrollListener;

    public ScrollContainer(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Whether the content is scrolled away from its top.
     */
    public boolean isScrolled() {
        return getScrollY() > 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int lastX, int lastY) {
        super.onScrollChanged(x, y, lastX, lastY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, lastX, lastY);
        }
    }
}
