package com.pritelor.integration.linkedin.data

import app.linkedin.model.Person
import app.linkedin.model.ValueList
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Reads a member's profile from the LinkedIn v2 "me" answer: the id, the first localized first
 * and last name, and the profile picture's images (the first as the picture, all of them as the
 * picture list).
 */
class PersonV2Deserializer : JsonDeserializer<Person> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Person {
        val obj = json.asJsonObject
        val pictures = obj.getAsJsonObject("profilePicture")
            ?.getAsJsonObject("displayImage~")
            ?.getAsJsonArray("elements")
            ?.mapNotNull { element ->
                element.asJsonObject.getAsJsonArray("identifiers")?.firstOrNull()
                    ?.asJsonObject?.get("identifier")?.asString
            }
            .orEmpty()
        return Person(
            id = obj.get("id")?.asString.orEmpty(),
            firstName = localized(obj.getAsJsonObject("firstName")),
            lastName = localized(obj.getAsJsonObject("lastName")),
            pictureUrl = pictures.firstOrNull(),
            pictureUrls = if (pictures.isEmpty()) null else ValueList(pictures)
        )
    }

    private fun localized(name: JsonObject?): String? =
        name?.getAsJsonObject("localized")?.entrySet()?.firstOrNull()?.value?.asString
}
