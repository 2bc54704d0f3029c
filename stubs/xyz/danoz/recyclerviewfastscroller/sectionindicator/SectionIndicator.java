/*
 * Stand-in for the RecyclerViewFastScroller library (xyz.danoz 0.1.3, which is built on the old support
 * RecyclerView and so cannot take an AndroidX one): the indicator that a fast scroller moves and titles.
 */
package xyz.danoz.recyclerviewfastscroller.sectionindicator;

/**
 * Shows the section of a list that its fast scroller is at.
 */
public interface SectionIndicator<T> {

    /**
     * Moves the indicator to the scroll position, 0 (top) to 1 (bottom).
     */
    void setProgress(float progress);

    void setSection(T section);

    void animateAlpha(float alpha);
}
