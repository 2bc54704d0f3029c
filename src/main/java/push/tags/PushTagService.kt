/*
 * Operations on push tags and key/value properties that PushTagManager uses.
 */
package push.tags

interface PushTagService {
    fun setProperty(key: String, value: String?)
    fun addTag(tag: String)
    fun removeTag(tag: String)
    fun setTagValues(key: String, tagValues: Set<String>?)
    fun removeTags(tags: Set<String>)
    fun setTags(tags: Set<String>)
    fun deleteTag(tag: String?)
}
