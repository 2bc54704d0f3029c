/*
 * Read-only recommendation settings: time offsets, match criteria and mapping, filler and display
 * flags, permission handling and the sync sources.
 */
package recommendations2

import domain.RecommendationSync

interface RecommendationsConfig {
    val hideWithTimeRemaining: Long
    val matchMapping: Map<String, String>
    val isFillerRandom: Boolean
    val matchCriteria: List<String>
    val isOnNowEnabled: Boolean
    val isShowAddTagsButton: Boolean
    val isShowAttendeeRowThumbnail: Boolean
    val isRespectsPermissions: Boolean
    val recommendationSyncs: Set<RecommendationSync>
    val showBeforeStartOffset: Long
}
