/*
 * Creates and reuses tile views for recommendation tiles. getView takes a pooled view keyed by the
 * tile type's ordinal, or builds one by type, then binds it to the tile, the activity and the
 * screen request. recycleViews puts a row's tiles back into the pool under the same key and
 * empties the row.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;

import java.util.List;

import recommendationdata.RecommendationTile;
import recommendations.TagFilter;

import app.events2.Nav;

public class TileViewFactory {

    protected final Activity activity;
    protected final Nav request;
    protected final List<TagFilter> filters;

    /**
     * Keys are tile type ordinals, so a pooled view is only reused for a tile of the same type.
     */
    private final ViewPool<TileView> viewPool = new ViewPool<>();

    public TileViewFactory(Activity activity, Nav request, String source, List<TagFilter> filters) {
        this.activity = activity;
        this.request = request;
        this.filters = filters;
    }

    protected TileView createView(RecommendationTile item) {
        TileView view;

        switch (item.getType()) {
            case TILE:
                view = new MatchTileView(activity);
                break;
            case TAG:
                view = new TagTileView(activity);
                break;
            case CELL: {
                // CELL tiles get the type of the first filter, or null when there are no filters.
                String tag = filters.isEmpty() ? null : filters.get(0).getType();
                view = new CellTileView(activity, tag);
            }
            break;
            default:
                // Any other type falls back to DefaultTileView.
                view = new DefaultTileView(activity);
                break;
        }

        return view;
    }

    public TileView getView(RecommendationTile item) {
        // A null from the pool means a new view is built. Pooled and new views are both bound
        // below with the current tile.
        TileView view = viewPool.get(item.getType().ordinal());

        if (view == null) {
            view = createView(item);
        }

        // Bind data
        view.bind(activity, request, item);

        return view;
    }

    public void recycleViews(TileRowView parent) {
        if (parent == null) {
            return;
        }

        // Put each active tile into pool
        for (int i = 0; i < parent.getChildCount(); ++i) {
            TileView tile = parent.getChildAt(i);
            // The key comes from the tile currently bound to the view, the same key getView used
            // when handing it out.
            int index = tile.getMatch().getType().ordinal();
            viewPool.put(index, tile);
        }

        // Clear the view container
        parent.removeAllViews();
    }
}
