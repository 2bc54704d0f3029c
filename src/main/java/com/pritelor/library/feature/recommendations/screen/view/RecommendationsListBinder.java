/*
 * Splits a flat list of recommendation tiles into row groups by adding up each tile's weight
 * against a row capacity set by the wide-layout flag. Tiles keep their input order. The flag is
 * read on each toGroup call, so setWideLayout only affects groups built afterwards.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import java.util.ArrayList;
import java.util.List;

import recommendationdata.RecommendationGroup;
import recommendationdata.RecommendationTile;
import recommendationdata.RecommendationsData;
import recommendations.TagFilter;

/**
 * Puts the tiles of the recommendations into rows: as many as fill the row's width (2 on a
 * phone, 4 on a tablet), in order.
 */
public class RecommendationsListBinder {
    private final RecommendationsData data;
    private final List<TagFilter> filters;
    private final List<String> tagNames;
    private boolean wideLayout;

    public RecommendationsListBinder(RecommendationsData data, List<TagFilter> filters, List<String> tagNames, boolean isWide) {
        this.data = data;
        this.filters = filters;
        this.tagNames = tagNames;
        this.wideLayout = isWide;
    }

    public void setWideLayout(boolean isWide) {
        this.wideLayout = isWide;
    }

    public List<RecommendationGroup> toGroup(List<RecommendationTile> tiles) {
        // Row capacity is measured in weight units, not in tile count.
        final int rowWeight = wideLayout ? 4 : 2;
        List<RecommendationGroup> groups = new ArrayList<>();
        List<RecommendationTile> row = new ArrayList<>();
        int weight = 0;
        for (RecommendationTile tile : tiles) {
            // Because of the non-empty check, a tile heavier than the capacity still gets a row of
            // its own rather than being dropped. Example on a narrow layout (capacity 2) with
            // weights 1,1,2,1: the rows are [1,1], [2], [1].
            if (!row.isEmpty() && weight + tile.getWeight() > rowWeight) {
                groups.add(new RecommendationGroup(row));
                row = new ArrayList<>();
                weight = 0;
            }
            row.add(tile);
            weight += tile.getWeight();
        }
        // This flushes the last partial row; empty input gives an empty list.
        if (!row.isEmpty()) {
            groups.add(new RecommendationGroup(row));
        }
        return groups;
    }
}
