package com.pritelor.integration.linkedin.data

import app.linkedin.model.Share
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a share as the body of a LinkedIn v2 post: its commentary and, with a link, the link
 * as the shared content.
 */
class ShareV2Serializer : JsonSerializer<Share> {
    override fun serialize(src: Share, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            addProperty("commentary", src.comment)
            addProperty("visibility", "PUBLIC")
            src.url?.let { url -> add("content", JsonObject().apply {
                add("article", JsonObject().apply { addProperty("source", url) })
            }) }
        }
}
