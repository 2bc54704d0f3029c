/*
 * Immutable category record whose parentId and sortOrder may be absent.
 */
package catalog

data class Category(
    val id: String,
    val name: String,
    val parentId: String?,
    val sortOrder: Int?
)
