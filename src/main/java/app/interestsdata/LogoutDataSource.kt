package app.interestsdata

import android.content.Context
import app.analytics.AnalyticsTracker
import app.events2.FavoriteChangeEvent
import app.social.types.FavoriteState
import bus.EventBus
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.MeetingId
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.json.FavConfig
import app.data2.TimedItem
import io.reactivex.Observable
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.database.SQLiteDatabase
import java.util.Date

/**
 * The interests kept as the sessions' favorites (EventFavorites of the user database, by the
 * event's profile id): a session is interested when it is a favorite, locked when the
 * registrations put it there; a session that the schedule does not hold, or whose type the
 * settings leave out, is not open to interest. Marking goes through the analytics tracker, which
 * stores the favorite as a local change for the favorites sync, and is posted as the star's is.
 */
class LogoutDataSource(
    private val context: Context,
    private val favConfig: () -> FavConfig,
    private val tracker: () -> AnalyticsTracker,
    private val appInfoProvider: AppInfoProvider,
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>
) : LogoutSource {

    override suspend fun get(ids: List<MeetingId>): List<Interest> {
        if (ids.isEmpty()) {
            return emptyList()
        }
        val userDb = userDatabase.awaitFirst()
        val scheduleDb = scheduleDatabase.awaitFirst()
        val profileId = appInfoProvider.createAppInfo().eventCode.orEmpty()
        return ids.map { Interest(it, statusOf(it, userDb, scheduleDb, profileId)) }
    }

    private fun statusOf(id: MeetingId, userDb: SQLiteDatabase, scheduleDb: SQLiteDatabase, profileId: String): LogoutStatus {
        if (!favConfig().isFavoritable(id.type.name)) {
            return LogoutStatus.CannotBeInterested
        }
        val known = scheduleDb.rawQuery("SELECT serial FROM event WHERE serial = ?", arrayOf(id.id)).use { it.moveToFirst() }
        if (!known) {
            return LogoutStatus.CannotBeInterested
        }
        return userDb.rawQuery("SELECT synchronised_ext FROM EventFavorites WHERE serial = ? AND pid = ? AND active >= 1",
            arrayOf(id.id, profileId)).use { cursor ->
            when {
                !cursor.moveToFirst() -> LogoutStatus.NotInterested
                cursor.getInt(0) == 1 -> LogoutStatus.Locked
                else -> LogoutStatus.Interested
            }
        }
    }

    override suspend fun set(id: MeetingId, interested: Boolean): Interest {
        val current = get(listOf(id)).first()
        if (current.status == LogoutStatus.Locked || current.status == LogoutStatus.CannotBeInterested) {
            return current
        }
        val event = Event(id.id.toLong())
        tracker().track(TimedItem(Date(), event, if (interested) 1 else 0), 0, SOURCE)
        EventBus.post(FavoriteChangeEvent(if (interested) FavoriteState.FAVORITED else FavoriteState.UNFAVORITED, event))
        return Interest(id, if (interested) LogoutStatus.Interested else LogoutStatus.NotInterested)
    }

    private companion object {
        const val SOURCE = "interests"
    }
}
