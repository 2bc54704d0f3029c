package com.pritelor.library.feature.recommendations.screen.view;

import ks.DataAdapter;

/**
 * Data adapter for recommendations that can reload its data on demand.
 */
public interface RecommendationsScreen extends DataAdapter {
    interface ToggleListener {
        void onToggle(boolean hasRecommendations);
    }

    void reloadData();
}
