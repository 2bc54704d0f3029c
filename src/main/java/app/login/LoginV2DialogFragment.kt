/*
 * Runs a full-screen login dialog. Button clicks and debounced text edits are turned into
 * LoginIntent values and sent to the view model. Each LoginViewState that comes back through
 * renderState is queued in a coroutine actor and rendered one at a time. Rendering swaps between
 * the loading, recaptcha web view, magic link, username/password and email-sent panels using slide
 * animations that the renderer waits for, so one state's transitions finish before the next state
 * starts. A theme stream that is fetched once and replayed restyles texts, colors, the background
 * and the sponsor logos. The config and isTerminal fields are written by the renderer and read by
 * the link opener, the recaptcha loader and onDismiss.
 */
package app.login

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.pritelor.core.model.Product
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.ui.CenterCropVideoPlayer
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import app.R
import app.core2.AppComponent
import app.core.ui.ViewModelFragment
import app.extensions.getAppComponent2
import com.bumptech.glide.Glide
import app.image.theme.ImageTheme
import app.image.theme.ImageThemeSource
import app.image.theme.ResourceThemeSource
import app.login.config.LoginConfig
import app.login.intent.LoginIntent
import app.login.state.AdvertisingBannerObject
import app.login.state.FieldState
import app.login.state.LoginAction
import app.login.state.LoginViewState
import app.login.strings.LoginStrings
import app.login.theme.LoginThemeLoader
import app.login.theme.LoginViewTheme
import app.login.viewmodel.LoginViewModel
import app.login.viewmodel.LoginViewModelImpl
import metrics.MetricsComponent
import push.PushComponent
import app.theme.ThemeUtils
import toast.ToastBuilder.ToastDuration
import toast.Analytics
import app.ui.ThemeAware
import app.util.AndroidUtils
import app.util.LogUtil
import app.viewmodel.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max

open class LoginV2DialogFragment : ViewModelFragment<LoginViewModel, LoginIntent, LoginViewState, AdvertisingBannerObject>(),
    ThemeAware {

    /**
     * Resolved lazily on first access, so no lookup happens until the view model or the theme
     * stream needs it. Open, so a subclass can supply its own instance.
     */
    protected open val appComponent: AppComponent by lazy { getAppComponent2(Product.getInstance(), AppComponent::class) }

    protected open val sessionModel: AppInfoProvider by lazy { getAppComponent2(Product.getInstance(), AppInfoProvider::class) }

    protected open val analyticsComponent: MetricsComponent by lazy { getAppComponent2(Product.getInstance(), MetricsComponent::class) }

    protected open val loginComponent: PushComponent by lazy { getAppComponent2(Product.getInstance(), PushComponent::class) }

    /**
     * Failures from the repository fall back to ResourceThemeSource. replay(1).autoConnect()
     * connects upstream when the first subscriber arrives and replays the latest theme to later
     * subscribers, so each recreated view gets the theme without a new fetch. The upstream
     * connection stays open after subscribers dispose.
     */
    private val themeObservable: Observable<ImageThemeSource> by lazy {
        loginComponent.getImageThemeRepo()
            .getThemeForFeature("loginscreen")
            .onErrorReturnItem(ResourceThemeSource())
            .replay(1).autoConnect()
    }

    // Perform rendering on the UIThread
    private val viewStateChannel = lifecycleScope.actor<LoginViewState>(capacity = Channel.UNLIMITED) {
        // Consumes states in send order. renderViewState suspends while panel animations run, and
        // the unlimited buffer holds any states that arrive meanwhile, so renders never overlap.
        for (viewState in channel) {
            renderViewState(viewState)
        }
    }

    /**
     * Set by every rendered state. showRecaptcha and openConfigLink read it without a check, so
     * they rely on at least one state having been rendered. applyViewTheme checks isInitialized
     * first.
     */
    private lateinit var config: LoginConfig

    /**
     * Copied from each rendered state. When the last state was terminal, onDismiss does not
     * dispatch Dismissed.
     */
    private var isTerminal: Boolean = false

    private lateinit var rootView: ConstraintLayout
    private lateinit var loadingContainer: FrameLayout
    private lateinit var webviewContainer: FrameLayout
    private lateinit var logoContainer: ConstraintLayout
    private lateinit var inputContainer: FrameLayout
    private lateinit var sponsorContainer: ConstraintLayout
    private lateinit var magicLinkContainer: ConstraintLayout
    private lateinit var usernamePasswordContainer: ConstraintLayout
    private lateinit var emailSentContainer: ConstraintLayout
    private lateinit var inputLoadingContainer: FrameLayout
    private lateinit var sponsorLogoContainer: ConstraintLayout
    private lateinit var recaptchaWebView: WebView
    private lateinit var backgroundVideo: CenterCropVideoPlayer
    private lateinit var backgroundImage: ImageView
    private lateinit var loginLogo: ImageView
    private lateinit var loginHeaderText: TextView
    private lateinit var sponsorsHeaderText: TextView
    private lateinit var signInButton: Button
    private lateinit var requestMagicLinkButton: Button
    private lateinit var loginButton: Button
    private lateinit var didNotReceiveButton: Button
    private lateinit var forgotPasswordButton: Button
    private lateinit var tilPasswordlessUsername: TextInputLayout
    private lateinit var tilUsername: TextInputLayout
    private lateinit var tilPassword: TextInputLayout
    private lateinit var passwordlessUsernameInput: EditText
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText
    /**
     * Nullable because getDrawable may return null. onViewCreated gives both drawables fixed
     * bounds, because setCompoundDrawablesRelative draws with the drawable's existing bounds
     * rather than its intrinsic size.
     */
    private var errorDrawable: Drawable? = null
    private var validDrawable: Drawable? = null
    private lateinit var emailSentText: TextView
    private lateinit var userEmailAddressText: TextView
    private lateinit var sponsorLogoOneView: ImageView
    private lateinit var sponsorLogoTwoView: ImageView
    private lateinit var sponsorLogoThreeView: ImageView

    /**
     * Built on first use. The referrer id falls back to an empty string when the app info has no
     * event code.
     */
    override val viewModel: LoginViewModel by lazy {
        LoginViewModelImpl(
            analyticsProvider = appComponent.getProvider(),
            trackUseCase = analyticsComponent.analyticsTrackUseCase,
            referrerId = sessionModel.createAppInfo().eventCode.orEmpty()
        )
    }

    override fun renderState(viewState: LoginViewState) {
        // Queues the state instead of touching views directly. trySend on an unlimited channel
        // only fails once the actor is closed with the lifecycle scope, and the result is ignored,
        // so states sent after that are dropped.
        viewStateChannel.trySend(viewState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance, with its view model, channel and config, across configuration
        // changes while the view is recreated.
        retainInstance = true
        setStyle(STYLE_NO_FRAME, R.style.Theme_App_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_login_v0, container)
    }

    override fun onDestroyView() {
        // For a retained dialog, clearing the dismiss message keeps the dialog from reporting a
        // dismissal while its view is torn down for a configuration change. Without this,
        // onDismiss would dispatch Dismissed and clear subscriptions mid-rotation.
        if (retainInstance) {
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A user or system dismissal is reported to the view model only when the flow has not
        // already reached a terminal state.
        if (! isTerminal) {
            viewModel.dispatch(LoginIntent.Dismissed())
        }

        disposables.clear()
    }

    override fun onStop() {
        super.onStop()
        // clear() rather than dispose() leaves the composite usable, so subscriptions added when
        // the view is next created still take effect.
        disposables.clear()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every lookup is forced non-null, so a layout without one of these ids fails here rather
        // than later during rendering.
        rootView = view.findViewById(R.id.root_view)!!
        loadingContainer = view.findViewById(R.id.loading_container)!!
        webviewContainer = view.findViewById(R.id.webview_container)!!
        logoContainer = view.findViewById(R.id.logo_container)!!
        inputContainer = view.findViewById(R.id.input_container)!!
        sponsorContainer = view.findViewById(R.id.sponsor_container)!!
        magicLinkContainer = view.findViewById(R.id.magic_link_container)!!
        usernamePasswordContainer = view.findViewById(R.id.username_password_container)!!
        emailSentContainer = view.findViewById(R.id.email_sent_container)!!
        inputLoadingContainer = view.findViewById(R.id.input_loading_container)!!
        sponsorLogoContainer = view.findViewById(R.id.sponsor_logo_container)!!
        recaptchaWebView = view.findViewById(R.id.webview_recaptcha)!!
        // The page loaded into this view by showRecaptcha needs JavaScript to run.
        recaptchaWebView.settings.javaScriptEnabled = true
        backgroundVideo = view.findViewById(R.id.background_video)!!
        backgroundImage = view.findViewById(R.id.background_image)!!
        // Tied to the view lifecycle rather than the fragment's, which outlives views because the
        // instance is retained.
        viewLifecycleOwner.lifecycle.addObserver(backgroundVideo)
        loginLogo = view.findViewById(R.id.login_logo)!!
        loginHeaderText = view.findViewById(R.id.login_header_text)!!
        sponsorsHeaderText = view.findViewById(R.id.sponsor_text)!!
        signInButton = view.findViewById(R.id.sign_in_button)!!
        requestMagicLinkButton = view.findViewById(R.id.request_magic_link_button)!!
        loginButton = view.findViewById(R.id.login_button)!!
        didNotReceiveButton = view.findViewById(R.id.did_not_receive_button)!!
        forgotPasswordButton = view.findViewById(R.id.forgot_password_button)!!
        tilPasswordlessUsername = view.findViewById(R.id.til_passwordless_username)!!
        tilUsername = view.findViewById(R.id.til_username)!!
        tilPassword = view.findViewById(R.id.til_password)!!
        passwordlessUsernameInput = view.findViewById(R.id.passwordless_username)!!
        usernameInput = view.findViewById(R.id.username)!!
        passwordInput = view.findViewById(R.id.password)!!
        // 64x64 pixels, applied to both icons so error and valid markers occupy the same space at
        // the end of a field.
        val errorIconBounds = Rect()
        errorIconBounds.set(0, 0, 64, 64)
        errorDrawable = requireContext().getDrawable(R.drawable.ic_error_24dp)
        errorDrawable?.bounds = errorIconBounds
        validDrawable = requireContext().getDrawable(R.drawable.ic_check_24dp)
        validDrawable?.bounds = errorIconBounds
        emailSentText = view.findViewById(R.id.email_sent_text)!!
        userEmailAddressText = view.findViewById(R.id.user_email_address)!!
        sponsorLogoOneView = view.findViewById(R.id.sponsor_logo_1)!!
        sponsorLogoTwoView = view.findViewById(R.id.sponsor_logo_2)!!
        sponsorLogoThreeView = view.findViewById(R.id.sponsor_logo_3)!!

        // INVISIBLE rather than GONE, so these panels keep their measured width, which the slide
        // animations use. The show helpers animate only views that are not already VISIBLE.
        magicLinkContainer.visibility = View.INVISIBLE
        usernamePasswordContainer.visibility = View.INVISIBLE
        emailSentContainer.visibility = View.INVISIBLE

        // Draw the dialog behind the system bars
        if (Build.VERSION.SDK_INT >= 30) {
            dialog?.window?.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            rootView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        val topGuideline = view.findViewById<Guideline>(R.id.page_top_margin)!!
        val leftGuideline = view.findViewById<Guideline>(R.id.page_left_margin)!!
        val rightGuideline = view.findViewById<Guideline>(R.id.page_right_margin)!!
        // Offsets from the layout XML, read once. The inset handler only raises the guidelines
        // above these values and never lowers them below.
        val topGuideStart = (topGuideline.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val leftGuideStart = (leftGuideline.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val rightGuideEnd = (rightGuideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd

        // Moves the three page guidelines clear of the status bar and display cutout. Each side
        // takes the larger of its layout offset and the inset. For example, a 16 px top guide with
        // a 63 px status bar becomes 63 px, and with no status bar it stays at 16 px.
        fun applyInsets(
            view: View,
            insets: WindowInsetsCompat
        ): WindowInsetsCompat {
            if (Build.VERSION.SDK_INT >= 30) {
                // Ignoring visibility keeps the guidelines in place when the status bar is hidden.
                // The two types are combined per side.
                insets.toWindowInsets()?.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout() or WindowInsets.Type.statusBars())
                    ?.let { statusBarInsets ->
                        topGuideline.setGuidelineBegin(max(topGuideStart, statusBarInsets.top))
                        leftGuideline.setGuidelineBegin(max(leftGuideStart, statusBarInsets.left))
                        rightGuideline.setGuidelineEnd(max(rightGuideEnd, statusBarInsets.right))
                    }
            } else {
                // Use whichever is larger: the system window insets or the display cutout's safe insets
                val displayCutout = insets.displayCutout
                val systemWindowInsets = insets.systemWindowInsets

                val displayCutoutInsetTop = displayCutout?.safeInsetTop ?: 0
                val displayCutoutInsetLeft = displayCutout?.safeInsetLeft ?: 0
                val displayCutoutInsetRight = displayCutout?.safeInsetRight ?: 0

                val systemWindowInsetsTop = systemWindowInsets.top
                val systemWindowInsetsLeft = systemWindowInsets.left
                val systemWindowInsetsRight = systemWindowInsets.right

                val topPaddingOffset = max(systemWindowInsetsTop, displayCutoutInsetTop)
                val leftPaddingOffset = max(systemWindowInsetsLeft, displayCutoutInsetLeft)
                val rightPaddingOffset = max(systemWindowInsetsRight, displayCutoutInsetRight)
                topGuideline.setGuidelineBegin(max(topGuideStart, topPaddingOffset))
                leftGuideline.setGuidelineBegin(max(leftGuideStart, leftPaddingOffset))
                rightGuideline.setGuidelineEnd(max(rightGuideEnd, rightPaddingOffset))
            }

            // Consumed so that child views do not apply the same system window and cutout insets a
            // second time.
            return insets.consumeSystemWindowInsets().consumeDisplayCutout()
        }

        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            applyInsets(view, insets)
        }

        // Click events arrive on the main thread, and the map runs there too. That is why
        // mapPasswordlessRequest and mapLoginClick can read the text fields.
        val signInClicks = RxView.clicks(signInButton)
            .map { Unit }
            .map { mapSignInClick(it) }
        val requestMagicLinkClicks = RxView.clicks(requestMagicLinkButton)
            .map { Unit }
            .map { mapPasswordlessRequest(it) }
        val didNotReceiveClicks = RxView.clicks(didNotReceiveButton)
            .map { Unit }
            .map { mapMagicLinkRequest(it) }
        val loginButtonClicks = RxView.clicks(loginButton)
            .map { Unit }
            .map { mapLoginClick(it) }
        // skipInitialValue avoids sending the field's starting text when the view is created. The
        // 300 ms debounce sends only the text present after typing pauses, so typing "abc" quickly
        // produces one intent. debounce emits on the computation scheduler, so the mapping runs
        // off the main thread.
        val passwordlessUsernameChanges = RxTextView.textChanges(passwordlessUsernameInput)
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .map { mapPasswordlessUsername(it) }
        val usernameChanges = RxTextView.textChanges(usernameInput)
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.io())
            .map { mapUsername(it) }
        val passwordChanges = RxTextView.textChanges(passwordInput)
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.io())
            .map { mapPassword(it) }

        // All seven sources feed a single subscription. The view model receives dispatch calls on
        // an io thread.
        Observable.mergeArray(
            signInClicks,
            requestMagicLinkClicks,
            didNotReceiveClicks,
            loginButtonClicks,
            passwordlessUsernameChanges,
            usernameChanges,
            passwordChanges
        )
            .observeOn(Schedulers.io())
            .subscribe { intent -> dispatchIntent(viewModel, intent) }

        // Bypasses the view model: the link is opened directly on the main thread.
        RxView.clicks(forgotPasswordButton)
            .map { Unit }
            .map { onForgotPasswordClicked(it) }
            .subscribe()

        // The replayed theme reaches every newly created view. applyViewTheme is run again on the
        // main thread for each emission.
        disposables += themeObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { theme -> onThemeReceived(view, theme) }
    }

    private fun onForgotPasswordClicked(
        @Suppress("UNUSED_PARAMETER")
        it: Unit
    ) {
        openConfigLink()
    }

    private fun onThemeReceived(view: View, theme: ImageThemeSource) {
        // Wraps the raw source in a loader bound to this view's context, which resolves colors,
        // texts and images for applyViewTheme.
        applyViewTheme(LoginThemeLoader(view.context, theme))
    }

    private fun dispatchIntent(viewModel: LoginViewModel, intent: LoginIntent) {
        viewModel.dispatch(intent)
    }

    private suspend fun renderViewState(viewState: LoginViewState) {
        // Config is stored first, because the action handlers below (showRecaptcha) read it.
        config = viewState.config
        forgotPasswordButton.isVisible = config.uri != null
        isTerminal = viewState.isTerminal
        // When loading, the input panels slide out and the input loading panel slides in before
        // the action runs. For example, a state with isLoading and ShowLoading first shows the
        // input loading panel, and then showLoading replaces the outer containers.
        if (viewState.isLoading) {
            hideAllContainers()
        }
        when (viewState.action) {
            LoginAction.ShowLoading -> showLoading()
            LoginAction.ShowRecaptcha -> showRecaptcha(viewState.email, viewState.isResend)
            LoginAction.ShowEmailSent -> showEmailSent(viewState.email, viewState.isResend)
            LoginAction.ShowMagicLinkForm -> showMagicLinkForm()
            LoginAction.ShowUsernamePasswordForm -> showUsernamePasswordForm()
            LoginAction.DismissIfShowing -> dismissIfShowing()
            LoginAction.Idle -> Unit/* no-op */
        }

        // Every rendered state that carries an error shows the toast, whatever its action.
        viewState.error?.let { error -> showError(error) }

        // Field states are applied last, after any panel switch, so button enablement reflects
        // this state's isLoading.
        renderPasswordlessState(viewState.passwordlessState, viewState.isLoading)
        renderUsernamePasswordState(
            viewState.usernameState,
            viewState.passwordState,
            viewState.isLoading
        )
    }

    //
    // Renders the validation state of the fields
    //

    private fun renderPasswordlessState(state: FieldState, isLoading: Boolean) {
        // Empty only disables the button; the icon and error text from an earlier state remain.
        // Valid enables the button unless a request is loading.
        when (state) {
            FieldState.Empty -> requestMagicLinkButton.isEnabled = false
            FieldState.Valid -> {
                requestMagicLinkButton.isEnabled = ! isLoading
                passwordlessUsernameInput.setCompoundDrawablesRelative(null, null, validDrawable, null)
                tilPasswordlessUsername.error = null
            }
            is FieldState.Error -> {
                requestMagicLinkButton.isEnabled = false
                passwordlessUsernameInput.setCompoundDrawablesRelative(null, null, errorDrawable, null)
                tilPasswordlessUsername.error = state.message
            }
        }
    }

    private fun renderUsernamePasswordState(
        usernameState: FieldState,
        passwordState: FieldState,
        isLoading: Boolean
    ) {
        // Both fields must be Valid and nothing loading. For example, username Valid with password
        // Empty leaves the button disabled. Empty leaves that field's icon and error as they were.
        loginButton.isEnabled =
            usernameState == FieldState.Valid && passwordState == FieldState.Valid && ! isLoading
        when (usernameState) {
            FieldState.Empty -> {
                /* no-op */
            }
            is FieldState.Error -> {
                tilUsername.error = usernameState.message
                usernameInput.setCompoundDrawablesRelative(null, null, errorDrawable, null)
            }
            FieldState.Valid -> {
                tilUsername.error = null
                usernameInput.setCompoundDrawablesRelative(null, null, validDrawable, null)
            }
        }

        when (passwordState) {
            FieldState.Empty -> {
                /* no-op */
            }
            is FieldState.Error -> {
                tilPassword.error = passwordState.message
                passwordInput.setCompoundDrawablesRelative(null, null, errorDrawable, null)
            }
            FieldState.Valid -> {
                tilPassword.error = null
                passwordInput.setCompoundDrawablesRelative(null, null, validDrawable, null)
            }
        }
    }

    private fun applyViewTheme(theme: LoginViewTheme) {
        val primaryColor = theme.primaryColor()
        val textColor = theme.textColor()
        val buttonStyle = theme.buttonStyle()
        val buttonTextColor = theme.buttonTextColor()

        // Header text follows the app info title. Empty titles are filtered out, so the default
        // event name is used only if the stream fails or completes without a non-empty title.
        // Every later non-empty title reformats the header again.
        disposables += sessionModel.observeInfo()
            .map { mapThemeName(it) }
            .filter { productName -> productName.isNotEmpty() }
            .onErrorReturnItem(LoginStrings.defaultEventName())
            .defaultIfEmpty(LoginStrings.defaultEventName())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { productName -> formatHeader(this, theme, productName) }
        loginHeaderText.setTextColor(theme.headerColor())
        applyBackground(theme)

        val logo = theme.logo()
        loginLogo.contentDescription = logo?.altText
        // clearOnDetach lets Glide cancel the request when the view detaches and restart it on
        // reattach. A missing logo passes a null model.
        Glide.with(this).load(logo?.uri).into(loginLogo).clearOnDetach()

        requestMagicLinkButton.text = theme.requestMagicLinkText()
        ThemeUtils.styleButton(requestMagicLinkButton, requireContext(), buttonStyle)
        requestMagicLinkButton.setTextColor(buttonTextColor)

        loginButton.text = theme.loginText()
        ThemeUtils.styleButton(loginButton, requireContext(), buttonStyle)
        loginButton.setTextColor(buttonTextColor)

        tilPasswordlessUsername.hint = theme.passwordlessHint()
        ThemeUtils.tintInputLayout(tilPasswordlessUsername, primaryColor, textColor)
        passwordlessUsernameInput.backgroundTintList = ColorStateList.valueOf(primaryColor)
        passwordlessUsernameInput.setTextColor(textColor)

        signInButton.text = theme.signInText()
        signInButton.setTextColor(primaryColor)

        tilUsername.hint = theme.usernameHint()
        ThemeUtils.tintInputLayout(tilUsername, primaryColor, textColor)
        usernameInput.backgroundTintList = ColorStateList.valueOf(primaryColor)
        usernameInput.setTextColor(textColor)

        tilPassword.hint = theme.passwordHint()
        ThemeUtils.tintInputLayout(tilPassword, primaryColor, textColor)
        passwordInput.backgroundTintList = ColorStateList.valueOf(primaryColor)
        passwordInput.setTextColor(textColor)

        forgotPasswordButton.text = theme.forgotPasswordText()
        forgotPasswordButton.setTextColor(primaryColor)
        // config is assigned in renderViewState, which may come after the theme (then it sets the
        // link). The link is hidden when config has no uri.
        forgotPasswordButton.isVisible = ::config.isInitialized && config.uri != null

        emailSentText.setTextColor(textColor)
        userEmailAddressText.setTextColor(textColor)
        didNotReceiveButton.setTextColor(primaryColor)

        // doOnLayout runs at once if the container is already laid out, otherwise after its next
        // layout, so applySponsors reads a real width and height rather than zero.
        sponsorLogoContainer.doOnLayout { applySponsors(theme) }
    }

    private inline fun mapThemeName(it: AppInfo): String {
        // A null title becomes empty, which the header chain then filters out.
        return it.title.orEmpty()
    }

    private fun formatHeader(fragment: LoginV2DialogFragment, theme: LoginViewTheme, s: String) {
        // Fills the theme's format string with the name. For example, a format containing one %s
        // with name X gives that text with X in place of %s.
        fragment.loginHeaderText.text = theme.headerFormat().format(s)
    }

    private fun showError(error: Throwable) {
        // The toast always shows the same string resource, whatever the error. Only the error's
        // message is written to the log.
        Analytics.builder()
            .setMessage(R.string.Exception_Kotlin_SYS_91042)
            .setDuration(ToastDuration.LONG)
            .show()

        LogUtil.log("LoginV2DialogFragment", error.message)
    }

    private fun showLoading() {
        // Switches the outer containers only. The input panels inside inputContainer keep their
        // visibility.
        loadingContainer.visibility = View.VISIBLE
        webviewContainer.visibility = View.GONE
        logoContainer.visibility = View.GONE
        inputContainer.visibility = View.GONE
        sponsorContainer.visibility = View.GONE
    }

    private suspend fun showEmailSent(email: String, isResend: Boolean) {
        // Returns early when the panel is already shown, so repeated ShowEmailSent states neither
        // re-animate nor repeat the toast.
        if (emailSentContainer.visibility == View.VISIBLE) {
            return
        }
        focusInput()
        hideContainersForEmailSent()
        // The address is set before the panel slides in, so it is visible during the animation.
        userEmailAddressText.text = email
        // Waits for all four slides to finish. The toast below appears only after the panel is
        // fully shown.
        joinAll(
            hideWithAnimationAsync(inputLoadingContainer),
            hideWithAnimationAsync(magicLinkContainer),
            hideWithAnimationAsync(usernamePasswordContainer),
            showWithAnimationAsync(emailSentContainer)
        )
        val sentText = LoginStrings.emailSentMessage()
        // A resend shows the resent message in place of the first-send message.
        val toastText = if (isResend) {
            LoginStrings.emailResentMessage()
        } else {
            sentText
        }
        Analytics.builder().setMessage(toastText).setDuration(ToastDuration.LONG).show()
    }

    private suspend fun showMagicLinkForm() {
        // Same guard as showEmailSent: an already visible form is left alone.
        if (magicLinkContainer.visibility == View.VISIBLE) {
            return
        }
        focusInput()
        // Brings back the logo, input and sponsor containers that showLoading or showRecaptcha
        // hid, before the form slides in.
        hideContainersForEmailSent()
        joinAll(
            hideWithAnimationAsync(inputLoadingContainer),
            hideWithAnimationAsync(usernamePasswordContainer),
            hideWithAnimationAsync(emailSentContainer),
            showWithAnimationAsync(magicLinkContainer)
        )
    }

    private fun focusInput() {
        // Moving focus to the container takes it off any text field before the keyboard is hidden.
        inputContainer.requestFocus()
        AndroidUtils.hideKeyboard(this)
    }

    private suspend fun showUsernamePasswordForm() {
        // Same guard and order as showMagicLinkForm, with the username/password panel as the one
        // slid in.
        if (usernamePasswordContainer.visibility == View.VISIBLE) {
            return
        }
        focusInput()
        hideContainersForEmailSent()
        joinAll(
            hideWithAnimationAsync(inputLoadingContainer),
            hideWithAnimationAsync(magicLinkContainer),
            hideWithAnimationAsync(emailSentContainer),
            showWithAnimationAsync(usernamePasswordContainer)
        )
    }

    /**
     * Despite its name, this shows the logo, input and sponsor containers and hides the loading
     * and web view containers. All three form transitions call it.
     */
    private fun hideContainersForEmailSent() {
        loadingContainer.visibility = View.GONE
        webviewContainer.visibility = View.GONE
        logoContainer.visibility = View.VISIBLE
        inputContainer.visibility = View.VISIBLE
        sponsorContainer.visibility = View.VISIBLE
    }

    private fun showRecaptcha(email: String, isResend: Boolean) {
        // The web view replaces everything else on screen, and the keyboard is hidden so the page
        // is not covered.
        loadingContainer.visibility = View.GONE
        webviewContainer.visibility = View.VISIBLE
        logoContainer.visibility = View.GONE
        inputContainer.visibility = View.GONE
        sponsorContainer.visibility = View.GONE

        AndroidUtils.hideKeyboard(this)

        // A new client on every call carries this request's email and resend flag, so the token it
        // catches is paired with the request that opened the page.
        recaptchaWebView.webViewClient = TokenWebViewClient(viewModel, email, isResend)
        recaptchaWebView.loadUrl(config.url)
    }

    private fun openConfigLink() {
        // Does nothing when config has no uri. isExternal forces the opener to use an external
        // app; otherwise the opener's own default applies.
        config.uri
            ?.let { uri -> AndroidUtils.WebLinkOpener.forUrl(activity, uri.toString()) }
            ?.also { linkOpener ->
                if (config.isExternal) {
                    linkOpener.forceExternal()
                } else {
                    Unit // the in-app browser is the opener's default
                }
            }
            ?.open()
    }

    private fun applyBackground(theme: LoginViewTheme) {
        // The gradient is always set as the root background. When a video is present, it also
        // serves as the video's placeholder.
        val background = GradientDrawable(
            theme.backgroundOrientation(),
            listOf(theme.backgroundStart(), theme.backgroundEnd()).toIntArray()
        )

        rootView.background = background
        val videoUri = theme.backgroundVideo()
        val image = theme.backgroundImage()
        // A video takes precedence over an image. With neither, only the gradient shows.
        if (videoUri != null) {
            backgroundVideo.videoSrc = videoUri
            backgroundVideo.videoPlaceholderBackground = background
            backgroundVideo.visibility = View.VISIBLE
        } else if (image != null) {
            Glide
                .with(this)
                .load(image.uri)
                .into(backgroundImage)
                .clearOnDetach()
            backgroundImage.visibility = View.VISIBLE
        }
    }

    private fun applySponsors(theme: LoginViewTheme) {
        val textColor = theme.sponsorTextColor()
        val sponsorLogoContainerWidth = sponsorLogoContainer.width
        // Each logo is a square a third of the container's width, capped by the container's
        // height. For example, a 900x200 container gives 300, capped to 200.
        val sponsorLogoWidth =
            (sponsorLogoContainerWidth / 3).coerceAtMost(sponsorLogoContainer.height)
        val sponsors = theme.sponsors()
        // With no sponsors the header is hidden. Each of the three logo slots is then filled or
        // hidden on its own.
        if (sponsors.isEmpty()) {
            sponsorsHeaderText.visibility = View.GONE
        } else {
            sponsorsHeaderText.text = theme.sponsorsHeader()
            sponsorsHeaderText.setTextColor(textColor)
        }
        loadSponsorLogo(sponsorLogoOneView, sponsorLogoWidth, theme = sponsors.firstLogo())
        loadSponsorLogo(sponsorLogoTwoView, sponsorLogoWidth, theme = sponsors.secondLogo())
        loadSponsorLogo(sponsorLogoThreeView, sponsorLogoWidth, theme = sponsors.thirdLogo())
    }

    private fun loadSponsorLogo(view: ImageView, width: Int, theme: ImageTheme?) {
        // A missing logo hides its slot entirely, so the remaining logos close the gap.
        if (theme == null) {
            view.visibility = View.GONE
            return
        }
        view.contentDescription = theme.altText
        val layoutParams = view.layoutParams
        // Forces a square of the computed size before loading, so the image scales into that box.
        layoutParams.width = width
        layoutParams.height = width
        view.layoutParams = layoutParams
        view.requestLayout()
        Glide.with(view).load(theme.uri).into(view).clearOnDetach()
    }

    private fun dismissIfShowing() {
        // The isShowing check prevents a second dismissal. dismissAllowingStateLoss lets this run
        // even after the state has been saved.
        dialog?.let {
            if (it.isShowing) {
                AndroidUtils.hideKeyboard(this)
                dismissAllowingStateLoss()
            }
        }
    }

    private suspend fun hideAllContainers() {
        // Returns early when the input loading panel is already up, so consecutive loading states
        // do nothing.
        if (inputLoadingContainer.visibility == View.VISIBLE) {
            return
        }
        // A 10 ms duration makes the switch near-instant but still goes through the helpers, which
        // set INVISIBLE at the end and keep the visibility checks consistent.
        joinAll(
            hideWithAnimationAsync(magicLinkContainer, duration = 10L),
            hideWithAnimationAsync(usernamePasswordContainer, duration = 10L),
            hideWithAnimationAsync(emailSentContainer, duration = 10L),
            showWithAnimationAsync(inputLoadingContainer, duration = 10L)
        )
    }

    //
    // OnClick/onTextChange to intents
    //

    private fun mapSignInClick(
        @Suppress("UNUSED_PARAMETER")
        it: Unit
    ): LoginIntent {
        // The intent names the form to show, leaving the view model to echo it back as the state's
        // action.
        return LoginIntent.SignInClicked(LoginAction.ShowUsernamePasswordForm)
    }

    private fun mapPasswordlessRequest(
        @Suppress("UNUSED_PARAMETER")
        it: Unit
    ): LoginIntent {
        val username = getTrimmedText(tilPasswordlessUsername)
        // false marks a first request. The did-not-receive button sends the same intent with true.
        return LoginIntent.RequestMagicLink(username, false)
    }

    private fun mapMagicLinkRequest(
        @Suppress("UNUSED_PARAMETER")
        it: Unit
    ): LoginIntent {
        val username = getTrimmedText(tilPasswordlessUsername)
        return LoginIntent.RequestMagicLink(username, true)
    }

    private fun mapLoginClick(
        @Suppress("UNUSED_PARAMETER")
        it: Unit
    ): LoginIntent {
        // Both values are trimmed, so leading and trailing spaces in the password are dropped
        // here. PasswordChanged receives the untrimmed text.
        return LoginIntent.LoginClicked(
            username = getTrimmedText(tilUsername),
            password = getTrimmedText(tilPassword)
        )
    }

    private fun mapPasswordlessUsername(it: CharSequence): LoginIntent {
        return LoginIntent.PasswordlessUsernameChanged(it.toString())
    }

    private fun mapUsername(it: CharSequence): LoginIntent {
        return LoginIntent.UsernameChanged(it.toString())
    }

    private fun mapPassword(it: CharSequence): LoginIntent {
        return LoginIntent.PasswordChanged(it.toString())
    }

    private fun getTrimmedText(layout: TextInputLayout): String {
        return layout.editText?.text.toString().trim()
    }

    //
    // Animation functions
    //

    /** @param duration animation time in milliseconds */
    private fun showWithAnimationAsync(view: View, duration: Long = 500) = lifecycleScope.launch {
        // Returns a Job that completes when the slide ends, which lets callers join several
        // slides. An already visible view completes at once. The view becomes VISIBLE first, then
        // slides in from one full width to the right; for example, with a width of 1080 it starts
        // 1080 px right.
        if (view.visibility != View.VISIBLE) {
            suspendCoroutine<Unit> { continuation ->
                view.visibility = View.VISIBLE

                val animation = TranslateAnimation(/* fromXDelta */ view.width.toFloat(),
                    /* toXDelta */ 0f, /* fromYDelta */ 0f, /* toYDelta */ 0f)
                animation.duration = duration
                animation.fillBefore = true

                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {
                        // no-op
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        continuation.resume(Unit)
                    }

                    override fun onAnimationRepeat(p0: Animation?) {
                        // no-op
                    }
                })
                view.startAnimation(animation)
            }
        }
    }

    /** @param duration in milliseconds */
    private fun hideWithAnimationAsync(view: View, duration: Long = 500) = lifecycleScope.launch {
        // Slides the view one full width to the left. It is set INVISIBLE only when the animation
        // ends, then the Job completes. A view that is not visible completes at once.
        if (view.visibility == View.VISIBLE) {
            suspendCoroutine<Unit> { continuation ->
                val animation = TranslateAnimation(/* fromXDelta */ 0f,
                    /* toXDelta */ -view.width.toFloat(), /* fromYDelta */ 0f, /* toYDelta */ 0f)
                animation.duration = duration
                animation.fillBefore = true

                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) = Unit

                    override fun onAnimationEnd(animation: Animation?) {
                        view.visibility = View.INVISIBLE
                        continuation.resume(Unit)
                    }

                    override fun onAnimationRepeat(p0: Animation?) = Unit
                })
                view.startAnimation(animation)
            }
        }
    }

    /**
     * Watches the page's navigations. A URL whose query includes a token parameter is not loaded;
     * its value is sent back as a RequestMagicLink with the stored email and resend flag. Any
     * other URL loads normally because false is returned.
     */
    class TokenWebViewClient(
        private val viewModel: BaseViewModel<LoginIntent, LoginViewState, AdvertisingBannerObject>,
        private val email: String,
        private val isResend: Boolean
    ) :
        WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            val uri = Uri.parse(url)
            val isToken = uri.queryParameterNames.contains("token")
            if (isToken) {
                val token = uri.getQueryParameter("token")
                viewModel.dispatch(LoginIntent.RequestMagicLink(email, isResend, token))
            }
            return isToken
        }

        companion object
    }

    companion object
}
