package domain

/**
 * The sync helper that RecommendationsComponent.createSyncHelper() gives; no job reads it yet.
 */
interface SyncHelper
