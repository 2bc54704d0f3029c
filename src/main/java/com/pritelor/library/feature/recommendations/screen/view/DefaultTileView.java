package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;

/**
 * The tile of a recommendation of no particular kind: the match tile.
 */
public class DefaultTileView extends MatchTileView {
    public DefaultTileView(Context context) {
        super(context);
    }
}
