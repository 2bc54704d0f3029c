package com.pritelor.library.feature.recommendations.screen.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import recommendationdata.RecommendationGroup;

/**
 * The recommendations adapter
 */
public class RecommendationsAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setItems is first called.
     */
    private List<RecommendationGroup> items = new ArrayList<>();
    private final TileRowViewFactory holderFactory;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private TileView.RatingClickListener ratingClickListener;

    /**
     * Base constructor
     *
     * @param longClickListener  the item long click listener
     * @param clickListener      the item click listener
     * @param tileRatingListener the rating click listener
     * @param holderFactory      the factory that creates or reuses the row views
     */
    public RecommendationsAdapter(View.OnLongClickListener longClickListener, View.OnClickListener clickListener, TileView.RatingClickListener tileRatingListener,
                                  TileRowViewFactory holderFactory) {
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
        ratingClickListener = tileRatingListener;
        this.holderFactory = holderFactory;
    }

    @Override
    public RecommendationGroup getItem(int i) {
        return items.get(i);
    }

    /**
     * Set all the items and trigger the UI reload
     *
     * @param items the items to set
     */
    public void setItems(List<RecommendationGroup> items) {
        // Keeps the caller's list as given, so later changes to it show up on the next redraw;
        // null makes getCount and getView throw.
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever setItems reorders the groups.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The factory may hand back the recycled row, so every setter below runs on each call and
        // a reused row never keeps the previous group or listeners.
        TileRowView viewHolder = holderFactory.create(viewGroup.getContext(), view);

        viewHolder.setGroup(items.get(i));
        viewHolder.setItemLongClick(itemLongClickListener);
        viewHolder.setItemClick(itemClickListener);
        viewHolder.setOnRatingClickListener(ratingClickListener);
        // Each row fills the list in both directions.
        viewHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        viewHolder.addTiles();
        viewHolder.setTag(viewHolder.hashCode());

        return viewHolder;
    }
}
