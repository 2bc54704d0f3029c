package app.today.view

/**
 * A card shown in the carousel of the Today header.
 */
interface AdvertisingBannerObject
