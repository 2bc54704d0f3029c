package app.login.theme

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import androidx.annotation.ColorInt
import app.image.theme.ImageTheme

/**
 * The login screen's look: colours, texts, background and sponsor logos.
 */
interface LoginViewTheme {
    @ColorInt fun primaryColor(): Int
    @ColorInt fun textColor(): Int
    /** The buttons' background colour. */
    @ColorInt fun buttonStyle(): Int
    @ColorInt fun buttonTextColor(): Int
    @ColorInt fun headerColor(): Int
    /** The header's format, with one %s for the event's name. */
    fun headerFormat(): String
    fun logo(): ImageTheme?
    fun requestMagicLinkText(): String
    fun loginText(): String
    fun passwordlessHint(): String
    fun signInText(): String
    fun usernameHint(): String
    fun passwordHint(): String
    fun forgotPasswordText(): String
    fun backgroundOrientation(): GradientDrawable.Orientation
    @ColorInt fun backgroundStart(): Int
    @ColorInt fun backgroundEnd(): Int
    fun backgroundVideo(): Uri?
    fun backgroundImage(): ImageTheme?
    @ColorInt fun sponsorTextColor(): Int
    fun sponsorsHeader(): String
    fun sponsors(): Sponsors

    /** Up to three sponsor logos. */
    class Sponsors(private val logos: List<ImageTheme>) {
        fun isEmpty() = logos.isEmpty()
        fun firstLogo() = logos.getOrNull(0)
        fun secondLogo() = logos.getOrNull(1)
        fun thirdLogo() = logos.getOrNull(2)
    }
}
