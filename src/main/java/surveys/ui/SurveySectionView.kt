/*
 * Shows a survey card in a details screen for the current item. Building the view sets its icon
 * and texts, and a click navigates to the surveys path filtered by the item's type and serial.
 * Building the view also starts a subscription to survey sync results. An atomic flag holds
 * whether surveys have loaded: the subscription sets it and getStatus reads it to decide
 * visibility. The subscription is kept in a disposable container that is cleared on destroy.
 */
package surveys.ui

import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.resourceids.R
import app.resourceids.SurveysComponent
import app.resourceids.SurveysFeature
import app.detail.BaseCardSection
import io.reactivex.disposables.CompositeDisposable
import app.events2.Nav
import app.rx.SchedulerProvider
import app.items.DetailsItem
import app.items.FragmentRefProvider
import app.survey4.SurveyLink
import app.survey4.SurveySyncEvent
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.Product
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.typeName
import com.selbero.azimov.services.AttendeeService
import java.util.concurrent.atomic.AtomicBoolean

class SurveySectionView(sectionInfo: Cursor, view: FragmentRefProvider, dataObject: DataObject) :
    BaseCardSection(sectionInfo, view, dataObject) {
    private var disposables = CompositeDisposable()
    /**
     * Starts false, so an authenticated user sees no card until a successful, non-empty sync
     * arrives.
     */
    private var hasContent: AtomicBoolean = AtomicBoolean(false)

    private fun bindSurveyStatus(
        surveysComponent: SurveysComponent,
        link: SurveyLink
    ) {
        // Only successful syncs with at least one survey pass. distinctUntilChanged drops an equal
        // repeat, so the same result does not refresh the section twice. Work subscribes on io and
        // results are delivered on the ui scheduler.
        disposables.add(
            surveysComponent.createSurveyPresenter()
                .observeSurveys(link)
                .filter { it is SurveySyncEvent.Success && it.surveys.isNotEmpty() }
                .distinctUntilChanged()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                    { onSurveyLoaded() },
                    { onSurveyLoadFailed() },
                )
        )
    }

    private fun onSurveyLoaded() {
        setLoaded(true)
        refresh()
    }

    private fun onSurveyLoadFailed() {
        setLoaded(false)
    }

    private fun onSurveyClicked(nav: Nav, view: View) {
        ReplaceInfoUtil.postInfo(nav)
    }

    private fun setLoaded(loaded: Boolean) {
        hasContent.set(loaded)

        // Before the view exists there is nothing to notify, but the flag is still kept for
        // getStatus.
        if (rootView != null){
            notifyReady()
        }
    }

    override fun createView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.survey_section, parent, false)

        val icon = view.findViewById<ImageView>(R.id.survey_icon)!!
        val title = view.findViewById<TextView>(R.id.survey_title)!!
        val subtitle = view.findViewById<TextView>(R.id.survey_subtitle)!!

        val surveys = Product.getInstance()
            .getProvider(SurveysFeature::class.java)
        val surveysComponent = Product.getInstance()
            .getComponent(SurveysComponent::class.java)

        // The item's serial, turned into a string, identifies the item both for the survey lookup
        // and in the uri's id parameter.
        val link = SurveyLink(
            item.typeName(),
            "${item.serialNumber}"
        )

        val uri = Uri.Builder()
            .path(surveys.path)
            .appendQueryParameter("obj_types", link.objectType)
            .appendQueryParameter("id", link.id)
            .build()

        val nav = Nav(uri)

        icon.setImageDrawable(Theme.getDrawable("ic_surveys_details", true))
        icon.visibility = View.VISIBLE

        title.text = surveys.createStrings().title
        subtitle.text = surveys.createStrings().description

        view.setOnClickListener { onSurveyClicked(nav, it) }

        bindSurveyStatus(surveysComponent, link)
        return view
    }

    override fun getStatus(): DetailsItem.Status {
        val authenticated = AttendeeService.getInstance().isAuthenticated

        // Unauthenticated users always get VISIBLE. Authenticated users see the card only once
        // surveys have loaded, and a failed load hides it again.
        return if (authenticated && hasContent.get() == false) {
            DetailsItem.Status.HIDDEN
        } else {
            DetailsItem.Status.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        disposables.clear()
    }

    companion object

}
