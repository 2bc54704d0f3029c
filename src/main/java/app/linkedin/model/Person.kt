package app.linkedin.model

/**
 * A LinkedIn member's profile, as far as the app reads it. Fields that the profile does not give
 * stay null.
 */
data class Person(
    val id: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val positions: List<Position>? = null,
    val pictureUrl: String? = null,
    val pictureUrls: ValueList<String>? = null,
    val bio: String? = null,
    val profileUrl: String? = null,
    val address: Address? = null,
    val emailAddress: String? = null,
    val externalTags: ValueList<Tag>? = null
) {
    data class Position(val company: Company, val title: String)

    data class Company(val name: String)

    data class Address(val street: String?)

    data class Tag(val tagId: TagId)

    data class TagId(val value: String)
}
