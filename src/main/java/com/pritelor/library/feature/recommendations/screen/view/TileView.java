/*
 * Base class for recommendation tiles. The constructor inflates the subclass's views and makes the
 * tile its own click listener. bind stores the screen request and tile, then lets the subclass
 * fill its views. A click hands the tile's model to ReplaceInfoUtil.refreshModel.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.events2.Nav;
import app.util.ReplaceInfoUtil;

import recommendationdata.RecommendationTile;

public abstract class TileView extends RelativeLayout implements View.OnClickListener {

    protected Nav screenRequest;
    protected RecommendationTile match;

    public TileView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        // Runs from the superclass constructor, before subclass field initializers, so
        // inflateViews must not rely on subclass fields given initial values.
        inflateViews();
        setOnClickListener(this);
    }

    public void bind(Activity activity, Nav screenRequest, RecommendationTile match) {
        // Set before bindData so subclasses can read match and screenRequest there.
        this.screenRequest = screenRequest;
        this.match = match;

        // Update tag
        setTag(match.getType());

        // Bind data to view
        bindData(activity);
    }

    public RecommendationTile getMatch() {
        return match;
    }

    @Override
    public void onClick(View view) {
        // Requires bind to have run, since match is null before that.
        ReplaceInfoUtil.refreshModel(match.getModel());
    }

    protected abstract void inflateViews();

    protected abstract void bindData(Activity activity);

    public void setOnRatingClickListener(RatingClickListener listener) {
    }

    public interface RatingClickListener {
        void onRatingClick(TileView tile);
    }
}
