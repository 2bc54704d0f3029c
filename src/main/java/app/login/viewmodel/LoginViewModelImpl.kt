/*
 * Maps each LoginIntent to an Observable of AdvertisingBannerObject values in processIntent. A
 * field edit gives one check result at once. A password login or a login-email request emits
 * Loading first and then one outcome. A dismissal logs out and then closes. Failures of the login
 * or email call become Failed values that name the form to show again, so the returned streams end
 * without an error. The first intent opens the magic-link form when config.isPasswordless is set,
 * else the username and password form.
 */
package app.login.viewmodel

import analytics.AnalyticsEvent
import analytics.AnalyticsTrackUseCase
import android.util.Patterns
import api.ApiEndpoint
import app.login.config.LoginConfig
import app.login.intent.LoginIntent
import app.login.state.AdvertisingBannerObject
import app.login.state.FieldState
import app.login.state.LoginAction
import app.login.state.LoginViewState
import app.login.strings.LoginStrings
import app.login2.LoginEmailClient
import app.login2.RetrofitLoginEmailClient
import app.product.core.ProductModule
import auth.LoginProvider
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import io.reactivex.Observable
import okhttp3.OkHttpClient

/**
 * Logs in through the login service (username and password), or asks the event's server for a
 * login email (after the captcha page when one is set), checks the fields and records each
 * outcome for analytics with the referrer id.
 */
open class LoginViewModelImpl(
    private val analyticsProvider: LoginProvider,
    private val trackUseCase: AnalyticsTrackUseCase,
    private val referrerId: String,
    private val config: LoginConfig = LoginConfig.fromSettings(),
    emailClient: LoginEmailClient? = null
) : LoginViewModel() {

    /** Built on the first login email, as the base address may be set after the screen opened. */
    private val emailClient: LoginEmailClient by lazy { emailClient ?: RetrofitLoginEmailClient(OkHttpClient(), baseUrl()) }

    override val initialState = LoginViewState(config = config)

    override val initialIntent: LoginIntent = LoginIntent.SignInClicked(
        if (config.isPasswordless) LoginAction.ShowMagicLinkForm else LoginAction.ShowUsernamePasswordForm)

    override fun processIntent(intent: LoginIntent): Observable<AdvertisingBannerObject> = when (intent) {
        is LoginIntent.SignInClicked -> Observable.just(AdvertisingBannerObject.Show(intent.action))
        is LoginIntent.LoginClicked -> login(intent.username, intent.password)
        is LoginIntent.RequestMagicLink -> requestMagicLink(intent)
        is LoginIntent.PasswordlessUsernameChanged ->
            Observable.just(AdvertisingBannerObject.PasswordlessField(checkEmail(intent.text)))
        is LoginIntent.UsernameChanged -> Observable.just(AdvertisingBannerObject.UsernameField(checkFilled(intent.text)))
        is LoginIntent.PasswordChanged -> Observable.just(AdvertisingBannerObject.PasswordField(checkFilled(intent.text)))
        is LoginIntent.Dismissed -> analyticsProvider.logout()
            .andThen(Observable.just<AdvertisingBannerObject>(AdvertisingBannerObject.Closed))
            .onErrorReturnItem(AdvertisingBannerObject.Closed)
    }

    /**
     * Only the first answer of the login call is used, so the stream ends after Loading and one
     * outcome; an error from the call skips the map, so it is not tracked.
     */
    private fun login(username: String, password: String): Observable<AdvertisingBannerObject> =
        analyticsProvider.login(username, password)
            .take(1)
            .map<AdvertisingBannerObject> { success ->
                track("password", success)
                // A false answer is a refusal rather than an error: it becomes Failed with a
                // LoginFailedException and the username and password form.
                if (success) AdvertisingBannerObject.LoggedIn
                else AdvertisingBannerObject.Failed(LoginFailedException("Login refused"), LoginAction.ShowUsernamePasswordForm)
            }
            .onErrorReturn { AdvertisingBannerObject.Failed(it, LoginAction.ShowUsernamePasswordForm) }
            .startWith(AdvertisingBannerObject.Loading)

    private fun requestMagicLink(intent: LoginIntent.RequestMagicLink): Observable<AdvertisingBannerObject> {
        // With no captcha token and a captcha page URL set, the screen is first sent to the
        // captcha with the email and resend flag; an empty url skips the captcha and sends the
        // email at once.
        if (intent.token == null && config.url.isNotEmpty()) {
            return Observable.just(AdvertisingBannerObject.Recaptcha(intent.email, intent.isResend))
        }
        // defer runs sendLoginEmail only on subscription, so an exception thrown while reading the
        // product components or building the client becomes a stream error that onErrorReturn
        // turns into Failed.
        return Observable.defer { sendLoginEmail(intent) }
            .onErrorReturn { AdvertisingBannerObject.Failed(it, LoginAction.ShowMagicLinkForm) }
            .startWith(AdvertisingBannerObject.Loading)
    }

    private fun sendLoginEmail(intent: LoginIntent.RequestMagicLink): Observable<AdvertisingBannerObject> {
        val eventCode = Product.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().eventCode.orEmpty()
        // Null when no ProductModule or no notification module is available; it is passed on as
        // is.
        val channelId = Product.getInstance().getComponent(ProductModule::class.java)?.getNotificationModule()?.title
        return emailClient.sendLoginEmail(eventCode, intent.email, channelId)
            .toObservable()
            .map<AdvertisingBannerObject> { result ->
                track("email", result.success)
                // Success is checked first, so a result with both success and rateLimitReached
                // true counts as sent.
                when {
                    result.success -> AdvertisingBannerObject.EmailSent(intent.email, intent.isResend)
                    result.rateLimitReached ->
                        AdvertisingBannerObject.Failed(LoginFailedException("Too many login emails"), LoginAction.ShowMagicLinkForm)
                    else -> AdvertisingBannerObject.Failed(LoginFailedException("Login email not sent"), LoginAction.ShowMagicLinkForm)
                }
            }
    }

    private fun checkEmail(text: String): FieldState = when {
        text.isBlank() -> FieldState.Empty
        Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches() -> FieldState.Valid
        else -> FieldState.Error(LoginStrings.invalidEmailMessage())
    }

    private fun checkFilled(text: String): FieldState = if (text.isBlank()) FieldState.Empty else FieldState.Valid

    /**
     * Every event is named login.v1 and carries the method ("password" or "email"), the success
     * flag and the referrer id given to the constructor.
     */
    private fun track(method: String, success: Boolean) {
        trackUseCase.track(object : AnalyticsEvent {
            override val name = "login.v1"
            override val params = mapOf("method" to method, "success" to success, "referrer_id" to referrerId)
        })
    }

    /** A login or login email that the server refused. */
    class LoginFailedException(message: String) : Exception(message)

    companion object {
        /** The event API's base address, ending in "/" as Retrofit wants it. */
        private fun baseUrl(): String = ApiEndpoint.getBaseUrl().let { if (it.endsWith("/")) it else "$it/" }
    }
}
