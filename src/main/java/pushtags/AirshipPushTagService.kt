/*
 * Implements PushTagService on the Urban Airship channel: each tag edit is run through
 * UAirship.shared with the shared instance, then a companion helper builds a tag editor and
 * commits it with apply. Tags shaped "prefix/value" act as properties. setProperty and
 * setTagValues replace a whole prefix group, while addTag, setTags and the removals touch only the
 * tags named.
 */
package pushtags

import app.config.AppConfig
import app.product.core.ProductModule
import com.pritelor.core.model.Product
import com.urbanairship.UAirship
import push.tags.PushTagService

class AirshipPushTagService : PushTagService {

    companion object {

        private fun addTagToChannel(tag: String, uAirship: UAirship) {
            uAirship.channel.editTags().addTag(tag).apply()
        }

        private fun addTagsToChannel(tags: Set<String>, uAirship: UAirship) {
            uAirship.channel.editTags().addTags(tags).apply()
        }

        private fun removeTagFromChannel(tag: String, uAirship: UAirship) {
            uAirship.channel.editTags().removeTag(tag).apply()
        }

        private fun removeTagsFromChannel(tags: Set<String>, uAirship: UAirship) {
            uAirship.channel.editTags().removeTags(tags).apply()
        }

        // Replaces every "prefix/..." tag on the channel with the given values.
        private fun updateTagsWithPrefix(set: Set<String>?, prefix: String, uAirship: UAirship) {
            // Example: channel tags are {"event_code/A", "device/android"}, prefix is "event_code"
            // and set is {"B"}. Then prefixTags is {"event_code/A"} and prefixGroup is
            // {"event_code/B"}. They differ, so A is removed and B is added in one apply, and
            // "device/android" stays.
            val currentTagGroups = uAirship.channel.tags
            val prefixTags = currentTagGroups.filter { tag ->
                tag.startsWith("$prefix/")
            }.toSet()

            val prefixGroup = set?.map { id ->
                "$prefix/$id"
            }?.toSet()

            // Equal sets mean no edit is sent. A null set with existing prefix tags removes all of
            // them and adds nothing. An empty set with no prefix tags compares equal, so nothing
            // is sent.
            if (prefixTags != prefixGroup) {
                val editor = uAirship.channel.editTags().removeTags(prefixTags)

                if (!prefixGroup.isNullOrEmpty()) {
                    editor.addTags(prefixGroup)
                }

                editor.apply()
            }
        }

        /**
         * A null id leaves the named user unchanged.
         */
        private fun setNamedUserInternal(s: String?, uAirship: UAirship) {
            if (s != null) {
                uAirship.namedUser.setId(s)
            }
        }
    }

    override fun setProperty(prefix: String, s: String?) {
        // A null value clears every tag under the prefix; otherwise the prefix ends up holding
        // exactly one tag.
        setTagValues(prefix, s?.let { setOf(it) })
    }

    override fun removeTags(tags: Set<String>) {
        UAirship.shared {
            removeTagsFromChannel(tags, it)
        }
    }

    override fun addTag(tag: String) {
        UAirship.shared {
            addTagToChannel(tag, it)
        }
    }

    override fun setTagValues(prefix: String, set: Set<String>?) {
        UAirship.shared {
            updateTagsWithPrefix(set, prefix, it)
        }
    }

    override fun setTags(tags: Set<String>) {
        UAirship.shared {
            addTagsToChannel(tags, it)
        }
    }

    override fun deleteTag(s: String?) {
        // The named user is set only when the user has opted into notifications and the config
        // flag allows named users.
        if (isEnabled() && AppConfig.isUrbanAirshipNamedUserEnabled()) {
            UAirship.shared {
                setNamedUserInternal(s, it)
            }
        }
    }

    /**
     * This is read on each call from the product's notification module, so it reflects the current
     * opt-in state.
     */
    fun isEnabled(): Boolean {
        return Product.getInstance()
            .getComponent(ProductModule::class.java)
            .getNotificationModule()
            .isOptedIn
    }

    override fun removeTag(tag: String) {
        UAirship.shared {
            removeTagFromChannel(tag, it)
        }
    }
}
