/*
 * List controller that can reload its data and report through ToggleListener whether
 * recommendations exist.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import app.lists.ListController;

public interface RecommendationsScreen extends ListController {
    interface ToggleListener {
        void onToggle(boolean hasRecommendations);
    }

    void reloadData();
}
