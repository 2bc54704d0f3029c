/*
 * Builds the header for a recommendation type from a JSON mapping setting keyed by type name.
 * Built-in defaults cover three types, each hidden with empty text and image. Every call re-parses
 * the defaults and re-reads the setting, so nothing is cached.
 */
package app.recommendations2

import app.res.Settings
import app.text.util.stripNewlines
import header.HeaderModel
import ids.R
import org.json.JSONException
import org.json.JSONObject

class ConfigHeaderProvider : HeaderProvider {

    override val instructionsTitle: String
        get() = Settings.requireString("SEMANTICS_matches_instructions_title", R.string.matches_instructions_title)

    override fun getHeader(type: String?): HeaderModel? {
        if (type == null) {
            return null
        }

        val defaults: JSONObject = try {
            JSONObject(
                (
                    """
                {
                    "e": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_exhibitor": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_demo": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    }
                }
            """
                ).stripNewlines(),
            )
        } catch (jse: JSONException) {
            // fall back to an empty mapping
            JSONObject()
        }

        val configMapping = Settings.getJSONObject("CONFIG_recommendation_header_mapping", defaults)
        // Types absent from the mapping, or mapped to a non-object value, get no header at all
        // rather than an empty one.
        val typeConfig = configMapping.optJSONObject(type) ?: return null

        val imageUrl = typeConfig.optString("image_url")
        val text = typeConfig.optString("header_text")
        // Missing string keys read as empty strings and a missing hidden flag means shown; for
        // example the default et_demo entry gives a HeaderModel with empty text and URL and hidden
        // true.
        val hidden = typeConfig.optBoolean("hidden", false)

        return HeaderModel(text, imageUrl, hidden)
    }
}
