/*
 * Supplies the LinkedIn profile fields to request and the OAuth permission scope; both methods are
 * open, so a subclass can change what is requested.
 */
package app.ids

open class LinkedInConfig {

    open fun getProfileFields(): List<String>{
        return listOf(
                "first-name",
                "last-name",
                "picture-url",
                "picture-urls::(original)",
                "positions:(title,company:(name))",
                "location:(name)",
                "public-profile-url",
                "summary",
                "skills"
        )
    }
    open fun getPermissionScope(): String {
        // Scopes are given space-separated in one string.
        return "r_emailaddress r_liteprofile w_member_social"
    }

}
