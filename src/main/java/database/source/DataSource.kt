package database.source

/**
 * An opened event database: the id of the source it was made from, its key, the database handle
 * and the session (the stats) it was loaded with.
 */
interface DataSource {
    val id: String
    val key: String
    val database: Any?
    val session: Session?

    /**
     * What is known of the loaded content, such as its version.
     */
    interface Session
}
