/*
 * Turns a legacy serial into navigation to the matching local meeting. The lookup finds the
 * meeting's id through its original_id column and wraps it in a navigation uri. The open call runs
 * that lookup on the disk thread pool and posts the navigation on the event bus.
 */
package legacy.meeting

import android.net.Uri
import bus.EventBus
import app.core.ThreadPools
import app.data2.DatabaseManager
import app.events2.Nav
import app.extensions.rawQuery
import tasks.TaskWrapper
import app.util.LogUtil
import app.util.SqlQuery
import com.selbero.azimov.model.Meeting

object MeetingLinkResolver {

    // Looks up the local meeting row for a legacy serial and builds its navigation uri.
    fun findMeetingUri(originalSerial: String): Uri? {
        val q =
            SqlQuery.Builder()
                .table("meeting")
                .columns(arrayOf("meeting._id"))
                .whereWithArgs("original_id = ?", originalSerial)
                .build()

        val db = DatabaseManager.getInstance().writableDatabase
        // Only the first matching row is used, and with no row the result is null; use closes the
        // cursor on both paths.
        return db.rawQuery(q).use { c ->
            if (c.moveToNext()) {
                val id = c.getLong(0)
                Nav(Meeting(id)).toUri()
            } else null
        }
    }

    fun openMeetingByOriginalSerial(originalSerial: String) {
        ThreadPools.getDiskPool().executeAction {
            val uri = findMeetingUri(originalSerial)
            if (uri != null) {
                EventBus.post(TaskWrapper(Nav(uri)))
            } else {
                LogUtil.logTrace("LegacyMeetingUtils", "No meeting row found for original serial: $originalSerial")
            }
        }
    }

}
