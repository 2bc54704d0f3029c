/*
 * Keeps the device's push-notification tags and properties in step with app state through a
 * PushTagService, doing each write in a launched coroutine on the injected scope. Construction
 * starts listening straight away: favorite events from the AppSession stream go through
 * onFavoriteChange into favChangeSubject. They only reach setFavTags once start() has subscribed,
 * because a PublishSubject does not replay earlier items. start() also follows AppInfo changes
 * into setAppInfoTags and writes the device tags once, and the Otto logout callback clears the
 * interest tags.
 */
package push.tags

import android.os.Build
import app.bus.BusEvent
import session.AppSession
import app.events2.FavoriteChangeEvent
import app.extensions.get
import bus.EventBus
import app.rx.SchedulerProvider
import com.squareup.otto.Subscribe
import app.util.AndroidUtils
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.typeName
import com.selbero.azimov.services.AttendeeService
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.TimeZone

open class PushTagManager(
    private val pushTagService: PushTagService,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val eventBus: AppSession
) {

    /**
     * Holds the subscriptions made in start(); each call to start() adds two more.
     */
    val disposables = CompositeDisposable()
    /**
     * Carries one set of favorite changes per favorite event from onFavoriteChange to setFavTags.
     */
    val favChangeSubject = PublishSubject.create<Set<FavChange>>()

    data class FavChange(val dataObject: DataObject, val isFavorite: Boolean)

    /* ************************************************************************************************
     * Constructor
     * ************************************************************************************************/

    init {
        // Registration is posted to the main thread, so the logout callback is not active until
        // that runnable has run.
        AndroidUtils.runOnMainThread {
            EventBus.register(this)
        }

        // Collects for as long as the scope lives; the cast is safe because the filter passes only
        // FavoriteEvent items.
        coroutineScope.launch {
            eventBus.events()
                .filter { it is BusEvent.FavoriteEvent }
                .collect { onFavoriteChange((it as BusEvent.FavoriteEvent).change()) }
        }
    }

    /* ************************************************************************************************
     * Methods
     * ************************************************************************************************/

    /**
     * This method will be called when each favorite or un-favorite occurs
     *
     * @param change favorite change
     */
    open fun onFavoriteChange(change: FavoriteChangeEvent) {
        coroutineScope.launch {
            // The flag is read back from each data object when the coroutine runs, so it reflects
            // the object's state at that moment, not at the time of the event.
            val result = change.favoriteInfos.map { favInfo ->
                FavChange(favInfo.dataObject, favInfo.dataObject.isFavorite())
            }
            favChangeSubject.onNext(result.toSet())
        }
    }

    /**
     * Sets the app info tags (event code and other identifiers)
     *
     * @param appInfo app info
     */
    fun setAppInfoTags(appInfo: AppInfo) {
        coroutineScope.launch {
            pushTagService.setProperty("event_code", appInfo.getEventCode())
            pushTagService.setProperty("xomo_pid", appInfo.getEventCode())
        }
    }

    /**
     * Batch set the fav tags
     *
     * @param favChanges favorites to be set
     */
    open fun setFavTags(favChanges: Set<FavChange>) {
        coroutineScope.launch {
            val allFavs = mutableSetOf<String>()
            val allRemoves = mutableSetOf<String>()

            // An object with serial 42 and type name T gives "interest/T/internal/42", plus
            // "interest/T/external/<originalSerial>" when originalSerial is not null.
            favChanges.forEach { tagChange ->
                val dataObject = tagChange.dataObject
                val internalTag =
                    "interest/${dataObject.typeName()}/internal/${dataObject.serialNumber}"
                val externalTag =
                    dataObject.originalSerial?.let { "interest/${dataObject.typeName()}/external/$it" }
                if (tagChange.isFavorite) {
                    allFavs.add(internalTag)
                    externalTag?.let { allFavs.add(it) }
                } else {
                    allRemoves.add(internalTag)
                    externalTag?.let { allRemoves.add(it) }
                }
            }

            //Set the tags
            if (allFavs.isNotEmpty()) {
                // Tags are set before they are removed, so a tag that lands in both sets in one
                // batch is removed last.
                pushTagService.setTags(allFavs)
            }

            //Remove the tags
            if (allRemoves.isNotEmpty()) {
                pushTagService.removeTags(allRemoves)
            }
        }
    }

    /**
     * Starts editing push tags
     */
    open fun start() {
        val disposable = Product.getInstance()[AppInfoProvider::class]
            .observeInfo()
            .subscribeOn(SchedulerProvider.io())
            .distinctUntilChanged()
            .subscribe(this::setAppInfoTags)
        disposables += disposable

        // Consecutive equal sets of changes are dropped before they reach setFavTags.
        val disposable2 = favChangeSubject
            .subscribeOn(SchedulerProvider.ui())
            .distinctUntilChanged()
            .subscribe(this::setFavTags)
        disposables += disposable2

        // The device tags are written on every call to start().
        setInitialTags()
    }

    /**
     * Sets the initial tags
     */
    fun setInitialTags() {
        coroutineScope.launch {
            // Set the initial tags
            val tags = mutableSetOf<String>()
            tags.add("device/android")
            tags.add("manufacturer/" + Build.MANUFACTURER)
            tags.add("model/" + Build.MODEL)

            pushTagService.setTags(tags)
            pushTagService.setProperty("timezone", TimeZone.getDefault().id)
            // Joins language and country, e.g. "en" and "US" become "en_US"; an empty country
            // leaves a trailing underscore.
            pushTagService.setProperty("locale", "${Locale.getDefault().language}_${Locale.getDefault().country}")
        }
    }

    /**
     * Handles logout event
     */
    @Subscribe
    open fun onAttendeeLogout(onAttendeeLogout: AttendeeService.LogoutOptions) {
        coroutineScope.launch {
            // Passes null for the "interest" key, which is the prefix of every tag built in
            // setFavTags.
            pushTagService.setTagValues("interest", null)
        }
    }
}
