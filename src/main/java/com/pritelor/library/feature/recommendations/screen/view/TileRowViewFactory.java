package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.View;

/**
 * Makes (or reuses) the row view of a group of recommendation tiles.
 */
public interface TileRowViewFactory {
    TileRowView create(Context context, View convertView);
}
