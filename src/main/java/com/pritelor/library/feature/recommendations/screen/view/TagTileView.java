/*
 * Tile for tag recommendations. It inflates the tag layout and hands the binding of its data to a
 * new RecommendationItemPresenter on each bind.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import ids.LayoutIds;

public class TagTileView extends TileView {

    public TagTileView(Context context) {
        super(context);
    }

    @Override
    protected void inflateViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.tag_tile, this, true);
    }

    @Override
    protected void bindData(Activity activity) {
        new RecommendationItemPresenter(this, match , activity, screenRequest).bind();
    }
}
