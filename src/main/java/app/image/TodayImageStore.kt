package app.image

/**
 * The store of the Today header's images.
 */
typealias TodayImageStore = TodayImageSource
