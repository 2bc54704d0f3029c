package app.airship.integration

import android.os.Looper
import app.config.AppConfig
import app.product.core.ProductModule
import com.pritelor.core.model.Product
import com.urbanairship.UAirship
import push.tags.PushTagService

/**
 * Implementation of [PushTagService] that applies push tag operations to the
 * Urban Airship channel tags.
 *
 * ## Namespacing
 *
 * [setTagValues] removes **all** channel tags carrying the given prefix and
 * re-adds only the supplied values, each prefixed with `"<prefix>/"`.
 * The other tag methods pass tags to Urban Airship unchanged.
 *
 * All methods that touch the Urban Airship SDK run inside `UAirship.shared` callbacks.
 */
class AirshipTagManager : PushTagService {

    /**
     * A null value becomes a null set, which clears every tag under the prefix. A non-null value
     * leaves exactly one tag, "<prefix>/<value>".
     */
    override fun setProperty(prefix: String, value: String?) {
        setTagValues(prefix, value?.let { setOf(it) })
    }

    override fun removeTags(tags: Set<String>) {
        // A thread without a looper cannot run the callback, so the main looper is passed to
        // UAirship.shared instead.
        UAirship.shared(Looper.myLooper() ?: Looper.getMainLooper()) {
            removeTagsAction(tags, it)
        }
    }

    override fun addTag(tag: String) {
        UAirship.shared(Looper.myLooper() ?: Looper.getMainLooper()) {
            addTagAction(tag, it)
        }
    }

    /**
     * Replaces all existing tags that begin with `"<prefix>/"` on the Urban
     * Airship channel with the provided [set], each re-prefixed as
     * `"<prefix>/<value>"`.
     *
     * This is equivalent to a *set property* operation: pass `null` or a set
     * with zero elements to clear the group. Tags are only changed if the new
     * prefixed set differs from the existing one.
     *
     * @param prefix the namespace prefix shared by the tag group.
     * @param set    the new set of values, or null to remove all values for the prefix.
     */
    override fun setTagValues(prefix: String, set: Set<String>?) {
        UAirship.shared(Looper.myLooper() ?: Looper.getMainLooper()) {
            setPrefixedTagsAction(set, prefix, it)
        }
    }

    override fun setTags(tags: Set<String>) {
        UAirship.shared(Looper.myLooper() ?: Looper.getMainLooper()) {
            addTagsAction(tags, it)
        }
    }

    /**
     * Passes [alias] to Urban Airship when it is non-null, [isEnabled] returns
     * `true` and the app config allows named users. A null alias does nothing.
     */
    override fun deleteTag(alias: String?) {
        // Both checks run before UAirship.shared, so nothing reaches the SDK while either is disabled.
        if (isEnabled().not()) return
        if (AppConfig.isUrbanAirshipNamedUserEnabled().not()) return

        UAirship.shared {
            setAliasAction(alias, it)
        }
    }

    /**
     * Returns `true` if the notification module reports itself as enabled.
     */
    fun isEnabled(): Boolean {
        val notificationModule = Product.getInstance().getComponent(
            ProductModule::class.java,
        ).getNotificationModule()
        return notificationModule.isOptedIn
    }

    /**
     * Removes a single tag from the Urban Airship channel tag group.
     */
    override fun removeTag(tag: String) {
        UAirship.shared(Looper.myLooper() ?: Looper.getMainLooper()) {
            removeTagAction(tag, it)
        }
    }

    private companion object {
        @JvmStatic
        private fun addTagAction(tag: String, uAirship: UAirship) {
            uAirship.channel.editTags().addTag(tag).apply()
        }

        @JvmStatic
        private fun addTagsAction(tags: Set<String>, uAirship: UAirship) {
            uAirship.channel.editTags().addTags(tags).apply()
        }

        @JvmStatic
        private fun removeTagAction(tag: String, uAirship: UAirship) {
            uAirship.channel.editTags().removeTag(tag).apply()
        }

        @JvmStatic
        private fun removeTagsAction(tags: Set<String>, uAirship: UAirship) {
            uAirship.channel.editTags().removeTags(tags).apply()
        }

        @JvmStatic
        private fun setPrefixedTagsAction(set: Set<String>?, prefix: String, uAirship: UAirship) {
            // Only tags starting with "<prefix>/" belong to the group. For example, prefix "lang"
            // matches "lang/en" but not "language" or a bare "lang" tag.
            val existingTags = uAirship
                .channel
                .tags
                .filter { it.startsWith("$prefix/") }
                .toSet()

            val newTagsWithPrefix = set?.map { "$prefix/$it" }
                ?.toSet()

            // existingTags is never null, so a null set always differs and commits an edit, even
            // when the group is already empty. An empty set skips the edit when no prefixed tags
            // exist.
            if (existingTags != newTagsWithPrefix) {
                val editor = uAirship.channel.editTags().removeTags(existingTags)
                // Removal and addition share one editor, ending in a single apply() call. A null or
                // empty new set only removes.
                if (newTagsWithPrefix.isNullOrEmpty().not()) editor.addTags(newTagsWithPrefix)
                editor.apply()
            }
        }

        @JvmStatic
        private fun setAliasAction(alias: String?, uAirship: UAirship) {
            alias?.let {
                uAirship.namedUser.setId(alias)
            }
        }
    }
}
