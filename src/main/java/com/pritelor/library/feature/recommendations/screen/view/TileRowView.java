/*
 * Horizontal row that lays out one recommendation group as tiles. Each tile's share of the width
 * comes from its weight against a row weight sum of 4 in wide mode or 2 otherwise. setGroup and
 * the listener setters must be called before addTiles. addTiles first returns the current tiles to
 * the factory's pool, then asks the factory for a bound tile for each group entry.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import recommendationdata.RecommendationGroup;
import recommendationdata.RecommendationTile;

public class TileRowView extends LinearLayout {

    private RecommendationGroup group;
    private OnClickListener itemClickListener;
    private OnLongClickListener itemLongClickListener;
    private TileView.RatingClickListener ratingClickListener;

    private final TileViewFactory viewFactory;
    /**
     * Layout mode fixed at construction and reported by isWideRow.
     */
    private final boolean wide;

    public TileRowView(Context context, TileViewFactory tileViewFactory, boolean isWide) {
        super(context);
        this.viewFactory = tileViewFactory;
        this.wide = isWide;

        // Configure the layout
        setRowLayout(wide);
    }

    private TileView createTile(RecommendationTile item) {
        return viewFactory.getView(item);
    }

    /**
     * Children go back to the pool and are detached before new tiles are requested, so tiles
     * pooled from this row can be reused in it.
     */
    public void addTiles() {
        // Recycle all views
        viewFactory.recycleViews(this);

        for (int i = 0; i < group.size(); ++i) {
            final RecommendationTile item = group.getTile(i);

            TileView view = createTile(item);
            view.setOnLongClickListener(itemLongClickListener);
            view.setOnClickListener(itemClickListener);
            view.setOnRatingClickListener(ratingClickListener);

            // Width 0 with a weight lets LinearLayout split the row: in a narrow row (sum 2) a
            // tile of weight 1 takes half the width, and in a wide row (sum 4) a quarter.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = item.getWeight();
            view.setLayoutParams(lp);

            addView(view);
        }
    }

    @Override
    public TileView getChildAt(int index) {
        // Children are only added by addTiles, which adds TileViews, so the cast holds;
        // TileViewFactory.recycleViews relies on it.
        return (TileView) super.getChildAt(index);
    }

    public void setRowLayout(boolean isWide) {
        if (isWide) {
            setWeightSum(4f);
        } else {
            setWeightSum(2f);
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.START);
    }

    public boolean isWideRow() {
        return wide;
    }

    /**
     * Must be set before addTiles, which reads its size and tiles.
     */
    public void setGroup(RecommendationGroup group) {
        this.group = group;
    }

    public void setItemClick(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClick(OnLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnRatingClickListener(TileView.RatingClickListener listener) {
        this.ratingClickListener = listener;
    }
}
