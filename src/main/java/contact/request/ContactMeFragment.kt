/*
 * A screen where the user writes a contact request, sends it through the view model, and reacts to
 * the loading and result states the view model emits. A submit click dispatches a SubmitContactMe
 * action with the navigation's serial and category and the typed text. The base class then
 * delivers each state to onViewStateChanged, which toggles the loading overlay and shows either
 * the error dialog or the success toast and close. Back presses are caught to ask before leaving,
 * and the screen closes by popping the parent fragment manager's back stack.
 */
package contact.request

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import app.contact.ContactMeAction
import app.contactme.ContactMeConfig
import app.contactme.ContactMeStrings
import app.events2.Nav
import app.fragments.DetailsViewFragment
import app.util.AndroidUtils
import app.util.ApiSupport
import app.util.ReplaceInfoUtil
import app.viewmodel.BaseViewModel
import app.navigation.BackPressHandler
import com.pritelor.core.model.Product
import com.jakewharton.rxbinding2.view.RxView
import com.selbero.azimov.view.AzimovEditText
import com.selbero.azimov.view.AzimovTextView
import contactme.ContactMeSettings
import contactme.R
import viewmodel.AttendeeObject
import viewstate.ContactMeReducer
import viewstate.ContactMeState

open class ContactMeFragment: BaseStateFragment<AttendeeObject, ContactMeAction, ContactMeState, ContactMeReducer>(), BackPressHandler {

    private lateinit var textBoxHeader: AzimovTextView
    private lateinit var textBox: AzimovEditText
    private lateinit var termsOfUseText: AzimovTextView
    private lateinit var termsOfUseLink: AzimovTextView
    private lateinit var submitButton: Button
    private lateinit var loadingContainer: FrameLayout // TODO: Modal

    /**
     * Open so that subclasses can supply other settings; it is read only when the lazy presenter
     * is first built, not during construction.
     */
    protected open val settings = Product.getInstance().getComponent(ContactMeSettings::class.java)
    private val strings = ContactMeStrings()
    private val tracker = ContactMeConfig()

    /**
     * Built from the settings' provider on the first getPresenter call and reused for every later
     * one.
     */
    private val presenter = lazy {
        AttendeeObject(settings.getProvider())
    }

    override fun getPresenter(): BaseViewModel<ContactMeAction, ContactMeState, ContactMeReducer> = this.presenter.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, and with it the lazily built view model, across
        // configuration changes instead of creating a new one.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_me, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layout: RelativeLayout = view.findViewById(R.id.contact_me_fragment)!!

        this.textBoxHeader = view.findViewById(R.id.text_box_header)!!
        this.textBoxHeader.text = strings.detailsHeader

        this.textBox = view.findViewById(R.id.text_box)!!
        this.textBox.hint = strings.detailsHint

        this.termsOfUseText = view.findViewById(R.id.terms_of_use_text)!!
        this.termsOfUseText.text = strings.termsOfService

        this.termsOfUseLink = view.findViewById(R.id.terms_of_use_link)!!

        this.submitButton = view.findViewById(R.id.submit_button)!!
        this.submitButton.text = strings.submitButtonText

        this.loadingContainer = view.findViewById(R.id.loading_container)!!

        // When the link is disabled it is only hidden; the click subscription below is still made,
        // but a GONE view gets no clicks.
        if (tracker.isTermsLinkEnabled) {
            this.termsOfUseLink.text = strings.termsLinkButtonText
            this.termsOfUseLink.movementMethod = LinkMovementMethod.getInstance()
        } else {
            this.termsOfUseLink.visibility = View.GONE
        }

        // A click posts a Nav to the configured terms URL, titled with the link text, and
        // ReplaceInfoUtil opens it.
        RxView.clicks(this.termsOfUseLink)
            .subscribe {
                val info = Nav(tracker.termsOfServiceUrl)
                info.title = strings.termsLinkButtonText

                ReplaceInfoUtil.postInfo(info)
            }

        RxView.clicks(this.submitButton)
            .subscribe {
                // If requireNetwork returns false, nothing is dispatched and the no-internet
                // dialog appears instead. Serial and category come from navigation and are null
                // when there is none.
                if (!ApiSupport.requireNetwork()) {
                    showNotAllowedDialog()
                } else {
                    getPresenter().dispatch(ContactMeAction.SubmitContactMe(navigation?.originalSerial, navigation?.category, textBox.text.toString()))
                }
            }
    }

    /**
     * Runs for every emitted state: it hides the keyboard first, then maps loadingState to the
     * overlay. A null success means no result yet and shows nothing; false shows the error dialog,
     * and true shows the toast and closes the screen.
     */
    override fun onViewStateChanged(viewState: ContactMeState) {
        AndroidUtils.hideFragmentKeyboard(this)

        when(viewState.loadingState) {
            LoadingState.Loading -> {
                showLoading()
            }
            LoadingState.Idle -> {
                hideLoading()
            }
        }

        viewState.success?.let {
            if (!it) {
                // Show error dialog
                showErrorDialog()
            } else {
                // Show success dialog
                showSuccess()
            }
        }
    }

    /**
     * Always returns true, so the press is consumed and the screen closes only through the exit
     * dialog's positive button.
     */
    override fun onBackPressed(): Boolean {
        // Show exit dialog
        showExitDialog()

        return true
    }

    protected open fun showLoading() {
        // TODO: Modal?
        this.loadingContainer.visibility = View.VISIBLE
    }

    protected open fun hideLoading() {
        // TODO: Modal?
        this.loadingContainer.visibility = View.GONE
    }

    private fun showExitDialog() {
        // Not cancelable. The negative button only dismisses and keeps the typed text, while the
        // positive one closes the screen.
        AlertDialog.Builder(requireActivity())
            .setTitle(strings.cancelAlertTitle)
            .setMessage(strings.cancelAlertMessage)
            .setNegativeButton(strings.cancelButtonText, this::onCancelClicked)
            .setPositiveButton(strings.deleteDraftButtonText) { _, _ -> parentFragmentManager.popBackStack() }
            .setCancelable(false)
            .show()
    }

    /**
     * Hides the overlay itself, so the overlay is gone beneath the dialog whatever loadingState
     * came with the same state.
     */
    protected open fun showErrorDialog() {
        this.loadingContainer.visibility = View.GONE

        AlertDialog.Builder(requireActivity())
            .setTitle(strings.errorAlertTitle)
            .setMessage(strings.errorAlertMessage)
            .setPositiveButton(strings.errorAlertButton, this::onErrorDismissed)
            .setCancelable(false)
            .show()


    }

    /**
     * Shown from the submit click before anything is dispatched. It is not cancelable, so it
     * closes only through its one button, whose handler does nothing more.
     */
    protected open fun showNotAllowedDialog() {
        this.loadingContainer.visibility = View.GONE

        AlertDialog.Builder(requireActivity())
            .setTitle(strings.noInternetAlertTitle)
            .setMessage(strings.noInternetAlertMessage)
            .setPositiveButton(strings.noInternetAlertButton, this::onNotAllowedDismissed)
            .setCancelable(false)
            .show()
    }

    private fun onCancelClicked(dialog: DialogInterface, id: Int) {
        // Dismiss dialog
    }

    private fun onErrorDismissed(dialog: DialogInterface, id: Int) {
        // Do nothing
    }

    private fun onNotAllowedDismissed(dialog: DialogInterface, id: Int) {
        // Do nothing
    }

    protected open fun showSuccess() {
        Toast.makeText(context, strings.detailsSuccessIndicator, Toast.LENGTH_LONG).show()
        parentFragmentManager.popBackStack()

        // popBackStack() only requests closing, so this flag is still set after it.
        DetailsViewFragment.refreshPending = true
    }
}
