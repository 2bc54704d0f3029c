/*
 * Fills the ListSyncHandler slot for meetings with a sync that does nothing.
 */
package app.meetings2

import com.selbero.azimov.services.ListSyncHandler

class MeetingsNoOpService : ListSyncHandler() {

    override fun sync() {
        //no op
    }
}
