package dataimport

import okio.BufferedSource

/**
 * The data of an import: its stream and its length in bytes (-1 when unknown).
 */
class StreamSource(val source: BufferedSource, val length: Long)
