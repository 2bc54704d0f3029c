package app.items;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Splits the sections of a details screen into its tabs and builds the view of each tab.
 */
public interface SectionsController {

    /**
     * Reads the tabs of the given details display type.
     */
    void setTabs(String displayType);

    /**
     * Puts each section into the tab it belongs to.
     */
    void setSections(List<DetailsItem> sections);

    int getCount();

    String getTitle(int position);

    /**
     * The index of the tab with the given id, or 0.
     */
    int getPositionForTab(String tabId);

    /**
     * The view of the tab, once it is built; null before.
     */
    View getSectionView(int position);

    View createSectionView(Context context, int position, int topOffset);

    /**
     * Called when the tab at the position is shown.
     */
    void setCurrentPosition(int position);

    void destroy();
}
