/*
 * A detail-screen card section with a tappable row that opens the contact request screen; its
 * label changes once a request for this item has been recorded. createView inflates the layout,
 * binds the button and shows an optional thumbnail from the config, and refresh binds the label
 * again. A tap opens the request screen directly for an authenticated attendee; otherwise login is
 * presented first, and the screen opens only when login reports success. The companion object is
 * the factory that builds the section from a cursor row.
 */
package contact.request

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.contactme.ContactMeStrings
import app.detail.BaseCardSection
import app.events2.Nav
import app.util.AndroidUtils
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.ModelCache
import com.pritelor.core.model.Product
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.services.AttendeeService
import com.selbero.azimov.view.AzimovTextView
import contactme.R
import app.items.DetailsItem
import app.items.FragmentRefProvider

/**
 * A section with a button that opens the contact request screen
 */
class ContactMeItem(sectionInfo: Cursor, view: FragmentRefProvider, dataObject: DataObject) : BaseCardSection(sectionInfo, view, dataObject) {

    private lateinit var layout: View
    private lateinit var textView: AzimovTextView

    private val strings = ContactMeStrings()

    /**
     * Recomputed on each read. It is true when the stored "contactRequests" set holds the display
     * type joined with the serial, e.g. type "exhibitor" and serial "42" give "exhibitor42". A
     * missing set counts as not submitted.
     */
    private val hasSubmitted : Boolean
        get() {
            val contactRequests = ModelCache().preferences.getStringSet("contactRequests", null)
            val dataObjectSerial = this.dataObject.detailsDisplayType + this.dataObject.originalSerial
            return contactRequests?.contains(dataObjectSerial) ?: false
        }

    /**
     * Opens the contact me request screen
     */
    private fun openContactRequest() {

        // The route is the registered ContactRequestFeature's path, and the serial and display
        // type are set on the Nav so that the opened screen receives them.
        val contactRequestFeature = Product.getInstance().getProvider(ContactRequestFeature::class.java)

        val categoryNav = Nav(contactRequestFeature.path)
        categoryNav.originalSerial = this.dataObject.originalSerial
        categoryNav.title = strings.viewTitle
        categoryNav.setCategoryValue(this.dataObject.detailsDisplayType)

        ReplaceInfoUtil.postInfo(categoryNav)

    }

    private fun bindButton() {

        // check if we already submitted
        if(hasSubmitted) {
            // Config values override the default strings; when config is null the whole expression
            // is null, and the text is set to null.
            textView.text = config?.optString("submitted_button_text", strings.submittedDetailsText)
        } else {
            textView.text = config?.optString("button_text", strings.displayDetailsButtonText)
        }

        // A listener is set on every bind, and setting one replaces the previous one, so repeated
        // refreshes don't stack handlers.
        layout.setOnClickListener { v ->

            if (AttendeeService.getInstance().isAuthenticated) {
                openContactRequest()
            } else {
                // Login is presented on the main thread. Its callback result may be null, and only
                // an explicit true opens the screen.
                AndroidUtils.runOnMainThread {
                    AttendeeService.getInstance().presentLogin(activity) { success ->
                        if (success == true) {
                            openContactRequest()
                        }
                    }
                }
            }

        }
    }

    override fun createView(parent: ViewGroup?): View? {

        this.layout = LayoutInflater.from(context).inflate(R.layout.section_contact_me, parent, false)

        this.textView = layout.findViewById<View>(R.id.button_text) as AzimovTextView

        // bind the button
        bindButton()

        // get the image
        val thumb = layout.findViewById<View>(R.id.thumb) as ImageView
        val json = config
        // The thumbnail keeps its layout's default visibility unless the config names a non-empty
        // "thumb-android" drawable.
        if (json != null) {
            val resource = json.optString("thumb-android")
            if (!resource.isNullOrEmpty()) {
                //get the image from the drawable
                val drawable = Theme.getDrawable(resource, true)

                thumb.setImageDrawable(drawable)
                thumb.visibility = View.VISIBLE
            }
        }

        return layout
    }

    override fun refresh() {

        // re-bind the buttons (a section whose view is not made yet has none)
        if (this::textView.isInitialized) bindButton()

        super.refresh()
    }

    /**
     * Makes the section for a details row of its style (the detail binder's handler).
     */
    companion object Factory : (Cursor, FragmentRefProvider, DataObject) -> DetailsItem {
        override fun invoke(sectionInfo: Cursor, view: FragmentRefProvider, dataObject: DataObject): DetailsItem =
            ContactMeItem(sectionInfo, view, dataObject)
    }
}
