/*
 * Identifies a theme value by four parts, exposed as a dotted string and as an underscore-joined
 * resource key.
 */
package app.theming

class ThemeKey(
        val feature: String,
        val item: String,
        val type: String,
        val property: String
) {

    /**
     * Example: parts a-b, c, d, e give a_b_c_d_e, since hyphens in every part become underscores.
     */
    val resourceKey: String
        get() = String.format("%s_%s_%s_%s", feature, item, type, property).replace("-", "_")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != ThemeKey::class.java) return false
        val that = other as ThemeKey
        return feature == that.feature && item == that.item && type == that.type && property == that.property
    }

    override fun hashCode(): Int {
        // Hashing the dotted string agrees with equals, because equal parts always produce equal
        // strings.
        return toString().hashCode()
    }

    override fun toString(): String {
        return String.format("%s.%s.%s.%s", feature, item, type, property)
    }
}
