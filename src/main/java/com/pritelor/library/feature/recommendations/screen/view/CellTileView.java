package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;

/**
 * The full-width cell of a recommendation on a screen of one object type (tag: that type).
 */
public class CellTileView extends MatchTileView {
    private final String tag;

    public CellTileView(Context context, String tag) {
        super(context);
        this.tag = tag;
    }

    /** The object type of the screen that shows the cell. */
    public String getObjectType() {
        return tag;
    }
}
