/*
 * A card section on a details screen that requests recommendations for the shown item and displays
 * the first result's phrase and icon. The constructor builds the request from the section config's
 * "source" and "sub_type" plus the item's type code and serial number. It takes the use case and
 * appearance from the RecommendationsFeature provider. onCreate starts the load on an io thread. A
 * non-empty result arriving on the main thread while a view exists fills the views and makes the
 * status VISIBLE. onPause drops a pending load and flags it so onResume restarts it; onDestroy
 * disposes for good.
 */
package app.recommended.ui

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.detail.BaseCardSection
import app.items.DetailsItem
import app.items.FragmentRefProvider
import app.navigation.LazyItem
import app.recommendations2.RecommendationDetailsAppearance
import app.recommendations2.RecommendationsFeature
import app.util.LogUtil
import com.pritelor.core.model.Product
import com.selbero.azimov.model.DataObject
import ids.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import recommendations.ContentItem
import recommendations.ObjectIdFilter
import recommendations.TagFilter
import recommendations.RecommendationsRequest
import recommendations.RecommendationsUseCase
import recommendations.RecommendationsResult

/**
 * Recommendation section view - presents a recommended item.
 */
open class RecommendedSectionView(sectionInfo: Cursor,
                                  view: FragmentRefProvider,
                                  dataObject: DataObject)
    : BaseCardSection(sectionInfo, view, dataObject), LazyItem {

    companion object {
        /**
         * Takes the section explicitly; an empty result shows nothing and leaves the section
         * HIDDEN.
         */
        private fun onRecommendationsLoaded(section: RecommendedSectionView, result: RecommendationsResult) {
            val item = result.items.firstOrNull()
            if (item != null) {
                section.showRecommendation(item)
            }
        }

        private fun onLoadError(e: Throwable) {
            LogUtil.logDebug("RecommendedSection", "loadRecommendations exception: " + e);
        }
    }

    protected lateinit var tvPhrase: TextView
    protected lateinit var ivIcon: ImageView

    /**
     * Drives getStatus: HIDDEN until a recommendation has been shown.
     */
    private var loaded = false
    /**
     * Set only when a pause interrupts an unfinished load, so onResume knows to restart it.
     */
    private var loadCancelled = false
    private val sectionData: RecommendationsRequest
    private val recommendationService: RecommendationsUseCase
    private val presenter: RecommendationDetailsAppearance

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * With no config, the lookups below find no keys and the blank checks turn them into null.
     */
    private val sectionJson = config ?: org.json.JSONObject()

    init {
        // A missing or blank value is sent as null rather than as a blank string.
        val source: String? = sectionJson.optString("source").let { if (it.isBlank()) null else it }
        val query = TagFilter(item.typeCode,
                sectionJson.optString("sub_type").let { if (it.isBlank()) null else it })
        // The object-id filter carries only the shown item's serial number as a string, with a
        // null first list.
        sectionData = RecommendationsRequest(source, listOf(query), ObjectIdFilter(
                null as List<Int>?,
                listOf(item.serialNumber.toString())
        ), false)

        val feature: RecommendationsFeature = Product.getInstance().getProvider(RecommendationsFeature::class.java)
        recommendationService = feature.appComponent.createRecommendationUseCase()
        presenter = feature.detailsAppearance
    }

    private fun startLoading() {
        // Resetting first makes the host see HIDDEN while the request runs.
        loaded = false

        refreshVisibility()

        disposables.add(recommendationService.execute(sectionData)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                { result -> onRecommendationsLoaded(this, result) },
                { e: Throwable -> onLoadError(e) }))
    }

    /**
     * Without a root view the result is dropped and loaded stays false, so the section remains
     * hidden.
     */
    private fun showRecommendation(item: ContentItem) {
        if (rootView != null) {
            var phrase: String? = item.phrase
            // A missing or blank phrase falls back to the appearance's default phrase for the
            // item.
            if (phrase == null || phrase.isBlank()) {
                phrase = presenter.getDefaultPhrase(item)
            } else {
                phrase = item.phrase
            }
            tvPhrase?.setText(phrase)
            ivIcon?.setImageDrawable(presenter.getIcon(item))

            loaded = true
            refreshVisibility()
        }
    }

    private fun refreshVisibility() {
        notifyReady()
        rootView?.invalidate()
    }

    protected override fun createView(parent: ViewGroup): View {
        val layout: LayoutInflater = LayoutInflater.from(parent.getContext())
        val view = layout.inflate(R.layout.section_recommended, parent, false)

        // The !! makes inflation fail at once if the layout lacks these ids.
        tvPhrase = view.findViewById(R.id.phrase)!!
        ivIcon = view.findViewById(R.id.iconView)!!

        return view
    }

    override fun getStatus(): DetailsItem.Status {
        return if (loaded)
            DetailsItem.Status.VISIBLE
        else
            DetailsItem.Status.HIDDEN
    }

    /**
     * Disposal (onDestroy) is final. onPause only clears, so a later load can subscribe again.
     */
    override fun onDestroy() {
        // dispose rather than clear, so anything added later is disposed immediately.
        disposables.dispose()
        super<BaseCardSection>.onDestroy()
    }

    fun isDismissible(): Boolean {
        return false
    }

    override fun onCreate(bundle: Bundle?) {
        startLoading()
    }

    override fun onPause() {
        // Only an unfinished load is flagged; a recommendation already shown is not reloaded.
        if (!loaded) loadCancelled = true
        disposables.clear()
    }

    fun onCreateState(bundle: Bundle?) {

    }

    override fun onSaveInstanceState(bundle: Bundle?) {

    }

    override fun onRestoreInstanceState(bundle: Bundle?) {

    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onResume() {
        super<BaseCardSection>.onResume()
        // The flag is reset before restarting, so one pause causes at most one reload.
        if (loadCancelled) {
            loadCancelled = false
            startLoading()
        }
    }

}
