/*
 * Suspending source that loads a list of SessionStatus values.
 */
package catalog

interface CategoryProvider {
    suspend fun loadCategories(): List<SessionStatus>
}
