package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.View;

/**
 * Makes the rows of the recommendations list: a row view is reused when it has the current
 * width (phone or tablet).
 */
public class RecommendationsLayoutHelper implements TileRowViewFactory {
    private final TileViewFactory viewFactory;
    private boolean wideLayout;

    public RecommendationsLayoutHelper(TileViewFactory viewFactory, boolean isWide) {
        this.viewFactory = viewFactory;
        this.wideLayout = isWide;
    }

    public void setWideLayout(boolean isWide) {
        this.wideLayout = isWide;
    }

    @Override
    public TileRowView create(Context context, View convertView) {
        if (convertView instanceof TileRowView && ((TileRowView) convertView).isWideRow() == wideLayout) {
            return (TileRowView) convertView;
        }
        return new TileRowView(context, viewFactory, wideLayout);
    }
}
