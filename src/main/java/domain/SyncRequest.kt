package domain

/**
 * A request to sync every configured recommendations source.
 */
class SyncRequest
