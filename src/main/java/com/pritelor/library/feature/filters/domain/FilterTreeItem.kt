package com.pritelor.library.feature.filters.domain

/**
 * One selectable entry of a filter (a track, a category), with the entries nested under it.
 */
data class FilterTreeItem(
    val key: String,
    val title: String,
    val children: List<FilterTreeItem> = emptyList()
)
