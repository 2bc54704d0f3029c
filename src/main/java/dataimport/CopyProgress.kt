package dataimport

/**
 * How far a database import has come: bytes copied out of the total (-1 when unknown).
 */
data class CopyProgress(val copied: Long, val total: Long, val done: Boolean = false)
