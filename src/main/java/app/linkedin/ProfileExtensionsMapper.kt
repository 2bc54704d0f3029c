/*
 * Flattens a Person into a string map of attendee extensions, adding each key only when its source
 * value is non-null. External tags are serialized into a single JSON array string.
 */
package app.linkedin

import app.linkedin.model.Person
import app.linkedin.model.ValueList
import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun Person.asAttendeeExtensions(): MutableMap<String, String> {
    val extensions = mutableMapOf<String, String>()
    this.firstName?.let { extensions["first_name"] = it }
    this.lastName?.let { extensions["last_name"] = it }
    // Only the first position is used, and it supplies both company and job.
    this.positions?.firstOrNull()?.let {
        extensions["company"] = it.company.name
        extensions["job"] = it.title
    }
    this.pictureUrl?.let { extensions["picture_url"] = it }
    // Only the first entry of pictureUrls is kept, as picture_big_url.
    this.pictureUrls?.firstOrNull()?.let { extensions["picture_big_url"] = it }
    this.bio?.let { extensions["bio"] = it }
    this.profileUrl?.let { extensions["linkedin"] = it }
    this.address?.street?.let { extensions["address"] = it }
    this.emailAddress?.let { extensions["email"] = it }
    this.externalTags?.let { extensions["external_tags"] = externalTagsJson(it) }
    return extensions
}

/**
 * Each tag becomes one object with its id under both keys, so a tag id x gives [{original_id: x,
 * tag: x}].
 */
private fun externalTagsJson(externalTags: ValueList<Person.Tag>): String {
    return JsonArray().apply {
        externalTags
            .asSequence()
            .map { tag ->
                val id = tag.tagId.value
                JsonObject().apply {
                    addProperty("original_id", id)
                    addProperty("tag", id)
                }
            }.forEach {
                add(it)
            }
    }.toString()
}
