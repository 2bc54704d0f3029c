package com.selbero.azimov.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Hides a header or footer view while a list scrolls down and shows it again when the list scrolls up or reaches its
 * top. The header moves by the given translation; the footer moves down by its height plus the given padding.
 */
public class FooterScrollListener implements AbsListView.OnScrollListener {

    /**
     * Which view the listener moves.
     */
    public enum Anchor {
        HEADER,
        FOOTER
    }

    private final Anchor anchor;
    private final View headerView;
    private final int headerTranslation;
    private final View footerView;
    private final int footerPadding;

    private boolean enabled = true;
    private int lastFirstItem;
    private int lastTop;

    public FooterScrollListener(Anchor anchor, View headerView, int headerTranslation, View footerView,
                                int footerPadding) {
        this.anchor = anchor;
        this.headerView = headerView;
        this.headerTranslation = headerTranslation;
        this.footerView = footerView;
        this.footerPadding = footerPadding;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        boolean show;
        if (firstVisibleItem == 0 && top >= 0) {
            show = true;
        } else if (firstVisibleItem != lastFirstItem) {
            show = firstVisibleItem < lastFirstItem;
        } else if (top != lastTop) {
            show = top > lastTop;
        } else {
            show = enabled;
        }
        lastFirstItem = firstVisibleItem;
        lastTop = top;
        if (show != enabled) {
            enabled = show;
            onAnchorChanged(anchor, show);
        }
    }

    /**
     * Moves the anchored view in (enabled) or out of sight.
     */
    public void onAnchorChanged(Anchor anchor, boolean enabled) {
        if (anchor == Anchor.HEADER && headerView != null) {
            headerView.animate().translationY(enabled ? 0 : headerTranslation);
        } else if (anchor == Anchor.FOOTER && footerView != null) {
            footerView.animate().translationY(enabled ? 0 : footerView.getHeight() + footerPadding);
        }
    }
}
