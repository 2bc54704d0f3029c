package data

import dataimport.StreamSource

/**
 * Where a database is downloaded from: the stream of the named source's database, or null when
 * the service has none for it.
 */
interface DatabaseService {
    suspend fun download(sourceId: String): StreamSource?
}
