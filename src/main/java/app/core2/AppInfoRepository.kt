/*
 * Keeps the latest app info as JSON and answers key lookups against it. The init block subscribes
 * to the provider's info stream and drops consecutive items whose events are equal. It turns each
 * event's JSON into a JSONObject (empty when there is no event), clears the attendee and model
 * caches for each new item, and stores it in a BehaviorSubject. findAppValue searches the
 * subject's current value.
 */
package app.core2

import app.extensions.toJsonObject
import app.settings.ValueStore
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.model.ModelCleaner
import com.selbero.azimov.services.AttendeeService
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject

open class AppInfoRepository(appInfoProvider: AppInfoProvider) {
    private val appInfoSubject: BehaviorSubject<JSONObject>
    /**
     * Returns a not-found lookup tagged app_database when no info has arrived yet or the latest
     * object is empty.
     */
    open fun findAppValue(keyToFind: String): ValueStore.Lookup<String> {
        var value: ValueStore.Lookup<String>? = null
        var appInfo = appInfoSubject.value
        if (appInfo != null) {
            if (appInfo.length() == 0) {
                appInfo = null
            }
            if (appInfo != null) {
                value = findValue(appInfo, keyToFind)
            }
        }
        return value ?: ValueStore.Lookup(keyToFind, "app_database", null, false)
    }

    open fun refresh() {
        AttendeeService.clearInstances()
        ModelCleaner.getInstance().clear()
    }

    // Searches nested objects depth-first for the key
    private fun findValue(info: JSONObject, keyToFind: String): ValueStore.Lookup<String> {
        // Keys are checked in iteration order. A direct name match returns at once; otherwise a
        // nested JSONObject is searched before moving to the next key, so a deeper match under an
        // earlier key wins over a later top-level one. Values inside JSON arrays are never
        // searched.
        for (keyOfInfo in info.keys()) {
            val value = info[keyOfInfo]
            if (keyOfInfo == keyToFind) {
                return ValueStore.Lookup(keyOfInfo, "app_database", value.toString(), true)
            } else if (value is JSONObject) {
                val res = findValue(value, keyToFind)
                if (res.isFound) {
                    return res
                }
            }
        }
        return ValueStore.Lookup(keyToFind, "app_database", null, false)
    }

    companion object {
        private fun isSameApp(old: AppInfo, newInfo: AppInfo): Boolean {
            return old.event() == newInfo.event()
        }

        private fun toJsonObject(ai: AppInfo): JSONObject {
            val event = ai.event()
            val json = if (event != null) event.json else null
            return json?.toJsonObject() ?: JSONObject()
        }

        private fun onAppInfoChanged(appInfoRepository: AppInfoRepository, event: JSONObject?) {
            appInfoRepository.refresh()
        }
    }

    init {
        appInfoSubject = appInfoProvider.observeInfo()
                .distinctUntilChanged { old: AppInfo, newInfo: AppInfo -> isSameApp(old, newInfo) }
                .map { appInfo: AppInfo -> toJsonObject(appInfo) }
                .doOnNext { event: JSONObject -> onAppInfoChanged(this, event) }
                .subscribeWith(BehaviorSubject.create<JSONObject>())
    }
}
