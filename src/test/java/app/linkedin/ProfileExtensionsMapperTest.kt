package app.linkedin

import app.ids.LinkedInConfig
import app.linkedin.api.ProfileService
import app.linkedin.model.Person
import app.linkedin.model.ValueList
import io.reactivex.Single
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileExtensionsMapperTest {

    @Test
    fun missingFieldsAreLeftOutAndOnlyTheFirstPositionCounts() {
        val person = Person(
            firstName = "Ada",
            positions = listOf(
                Person.Position(Person.Company("Analytical"), "Engineer"),
                Person.Position(Person.Company("Other"), "Other")
            ),
            pictureUrls = ValueList(listOf("big.png", "bigger.png")),
            emailAddress = "ada@example.com",
            externalTags = ValueList(listOf(Person.Tag(Person.TagId("t1"))))
        )

        val extensions = person.asAttendeeExtensions()

        assertEquals(
            setOf("first_name", "company", "job", "picture_big_url", "email", "external_tags"),
            extensions.keys
        )
        assertEquals("Analytical", extensions["company"])
        assertEquals("big.png", extensions["picture_big_url"])
        assertEquals("ada@example.com", extensions["email"])
        val tag = JSONArray(extensions["external_tags"]).getJSONObject(0)
        assertEquals("t1", tag.getString("original_id"))
        assertEquals("t1", tag.getString("tag"))
        assertEquals(emptyMap<String, String>(), Person().asAttendeeExtensions())
    }

    @Test
    fun sourceAsksForTheConfiguredFieldsAndLoaderForThePictures() {
        val asked = mutableListOf<List<String>?>()
        val service = object : ProfileService {
            override fun fetchProfile(profileTransforms: List<String>?): Single<Person> {
                asked.add(profileTransforms)
                return Single.just(Person(lastName = "Lovelace"))
            }

            override fun fetchPersonWithEmail(withAccessToken: String): Single<Person> = throw UnsupportedOperationException()
        }
        val config = object : LinkedInConfig() {
            override fun getProfileFields() = listOf("last-name")
        }

        assertEquals(mapOf("last_name" to "Lovelace"), AttendeeExtensionsSource(config, service).load().blockingGet())
        assertEquals(mapOf("last_name" to "Lovelace"), AttendeeExtensionsLoader(service).loadAttendeeExtensions().blockingGet())
        assertEquals(listOf(listOf("last-name"), listOf("picture-url", "picture-urls::(original)")), asked)
    }
}
