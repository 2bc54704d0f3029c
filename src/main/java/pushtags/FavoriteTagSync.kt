/*
 * Keeps push tags in step with favorites, app info and the device. Favorite change events are
 * mapped to FavChange sets and pushed into the inherited favChangeSubject. start subscribes
 * setFavTags to that subject and salesforceSetAppInfoTags to app info updates, keeps both
 * subscriptions in the inherited disposables, and sends the device tags. Favorite tags all sit
 * under the "interest/" prefix, so logout clears them with one prefix reset.
 */
package pushtags

import android.os.Build
import app.extensions.get
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.model.typeName
import com.selbero.azimov.services.AttendeeService
import session.AppSession
import app.events2.FavoriteChangeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import push.tags.PushTagManager
import push.tags.PushTagManager.FavChange
import push.tags.PushTagService
import com.squareup.otto.Subscribe
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.TimeZone

class FavoriteTagSync(
    private val pushTagService: PushTagService,
    private val salesForceCoroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob()
            .plus(Dispatchers.IO),
    ),
    eventBus: AppSession,
) : PushTagManager(pushTagService, salesForceCoroutineScope, eventBus) {

    override fun onFavoriteChange(change: FavoriteChangeEvent) {
        // Each changed object is recorded together with its favorite state as read at the time of
        // the event.
        favChangeSubject.onNext(change.favoriteInfos.map { favInfo ->
            FavChange(favInfo.dataObject, favInfo.dataObject.isFavorite())
        }.toSet())
    }

    override fun setFavTags(favChanges: Set<FavChange>) {
        val faves = mutableSetOf<String>()
        val unfaves = mutableSetOf<String>()
        favChanges.forEach { change ->
            change.dataObject.let { dataObject ->
                val serial = "interest/${dataObject.typeName()}/internal/${dataObject.serialNumber}"
                val originalSerial = dataObject.originalSerial?.let { original ->
                    "interest/${dataObject.typeName()}/external/$original"
                }
                if (change.isFavorite) {
                    faves.add(serial)
                    if (originalSerial != null) {
                        faves.add(originalSerial)
                    }
                } else {
                    unfaves.add(serial)
                    if (originalSerial != null) {
                        unfaves.add(originalSerial)
                    }
                }
            }

            // Favorited tags are added and unfavorited ones removed; empty sets are skipped so
            // that no empty edit is sent.
            if (faves.isNotEmpty()) {
                pushTagService.setTags(faves)
            }

            if (unfaves.isNotEmpty()) {
                pushTagService.removeTags(unfaves)
            }
        }
    }

    override fun start() {
        disposables.add(
            Product.getInstance()[AppInfoProvider::class]
                .observeInfo()
                .subscribeOn(Schedulers.computation())
                .distinctUntilChanged()
                .subscribe(this::salesforceSetAppInfoTags),
        )
        disposables.add(
            favChangeSubject.subscribeOn(Schedulers.single()).distinctUntilChanged().subscribe(this::setFavTags),
        )
        // Device tags are sent each time start runs, independent of both subscriptions.
        setDeviceTags()
    }

    @Subscribe
    override fun onAttendeeLogout(onAttendeeLogout: AttendeeService.LogoutOptions) {
        // Passing null clears every "interest/..." tag, which removes all favorite tags built by
        // setFavTags.
        pushTagService.setTagValues("interest", null)
    }

    fun salesforceSetAppInfoTags(appInfo: AppInfo) {
        // Each property replaces its whole prefix group, so the channel holds one event_code tag
        // and one xomo_pid tag, both set from the event code.
        pushTagService.setProperty("event_code", appInfo.eventCode)
        pushTagService.setProperty("xomo_pid", appInfo.eventCode)
    }

    fun setDeviceTags() {
        val deviceTags = mutableSetOf<String>()
        // These tags are added alongside existing ones, so old manufacturer or model tags are not
        // removed here.
        deviceTags.add("device/android")
        deviceTags.add("manufacturer/" + Build.MANUFACTURER)
        deviceTags.add("model/" + Build.MODEL)
        pushTagService.setTags(deviceTags)
        // Timezone and locale each replace their prefix group, giving tags such as
        // "timezone/Europe/Berlin" and "locale/en_US".
        pushTagService.setProperty("timezone", TimeZone.getDefault().id)
        pushTagService.setProperty(
            "locale",
            Locale.getDefault().language + "_" + Locale.getDefault().country
        )
    }
}
