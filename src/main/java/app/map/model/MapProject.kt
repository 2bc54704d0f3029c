package app.map.model

/**
 * A map project of the indoor map; localId is null when no copy of it is stored on the device.
 */
data class MapProject(val localId: String?)
