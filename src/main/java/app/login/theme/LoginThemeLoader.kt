/*
 * Implements the login look by asking the image theme source for every value, with the context.
 * Colours and strings are asked for by resource id. The logo, background image, background video
 * and sponsor logos are asked for by a ThemeKey built under the "loginscreen" feature. Two values
 * get extra handling: the gradient orientation is clamped into range, and missing sponsor images
 * are dropped.
 */
package app.login.theme

import android.content.Context
import android.graphics.drawable.GradientDrawable
import app.R
import app.image.theme.ImageThemeSource
import app.theming.ThemeKey

/**
 * Reads the login screen's look from a theme source (feature "loginscreen"); each value falls
 * back to the bundled resource of the same name.
 */
class LoginThemeLoader(private val context: Context, private val source: ImageThemeSource) : LoginViewTheme {

    private fun color(resourceId: Int) = source.getColor(context, resourceId)

    private fun string(resourceId: Int) = source.getString(context, resourceId)

    /**
     * Builds the keys for images and video, all under the same feature; logo(), for example, asks
     * for item "logo", type "image", property "default".
     */
    private fun key(item: String, type: String, property: String) = ThemeKey(FEATURE, item, type, property)

    override fun primaryColor() = color(R.color.loginscreen_primary_text_color)
    override fun textColor() = color(R.color.loginscreen_body_text_color)
    override fun buttonStyle() = color(R.color.loginscreen_button_background_color)
    override fun buttonTextColor() = color(R.color.loginscreen_button_text_color)
    override fun headerColor() = color(R.color.loginscreen_header_text_color)
    override fun headerFormat() = string(R.string.loginscreen_header_text_format)
    override fun logo() = source.getImage(context, key("logo", "image", "default"))
    override fun requestMagicLinkText() = string(R.string.loginscreen_magiclink_button_text)
    override fun loginText() = string(R.string.loginscreen_login_button_text)
    override fun passwordlessHint() = string(R.string.loginscreen_passwordless_hint_text)
    override fun signInText() = string(R.string.loginscreen_signin_button_text)
    override fun usernameHint() = string(R.string.loginscreen_username_hint_text)
    override fun passwordHint() = string(R.string.loginscreen_password_hint_text)
    override fun forgotPasswordText() = string(R.string.loginscreen_forgot_button_text)

    /** The integer is an index into GradientDrawable.Orientation (0 = top to bottom). */
    override fun backgroundOrientation(): GradientDrawable.Orientation {
        val orientations = GradientDrawable.Orientation.values()
        // An out-of-range integer is clamped rather than failing: with the enum's eight
        // orientations, 9 becomes index 7 and -1 becomes index 0.
        return orientations[source.getInteger(context, R.integer.loginscreen_background_gradient_orientation).coerceIn(0, orientations.size - 1)]
    }

    override fun backgroundStart() = color(R.color.loginscreen_background_start_color)
    override fun backgroundEnd() = color(R.color.loginscreen_background_end_color)
    override fun backgroundVideo() = source.getRawUri(context, key("background", "video", "default"), false)
    override fun backgroundImage() = source.getImage(context, key("background", "image", "default"), false)
    override fun sponsorTextColor() = color(R.color.loginscreen_sponsor_text_color)
    override fun sponsorsHeader() = string(R.string.loginscreen_sponsor_header_text)

    /**
     * The sponsor items are numbered "1" to "3". mapNotNull drops any image the source lacks
     * without leaving a gap, so when only sponsor "3" exists it becomes firstLogo().
     */
    override fun sponsors() = LoginViewTheme.Sponsors(
        listOf("1", "2", "3").mapNotNull { source.getImage(context, key("sponsor", "image", it), false) })

    companion object {
        // The feature name shared by every ThemeKey this loader builds.
        const val FEATURE = "loginscreen"
    }
}
