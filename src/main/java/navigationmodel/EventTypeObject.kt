package navigationmodel

import android.net.Uri
import app.beacon.BeaconManager
import app.drawerdata.DrawerItemData
import app.drawerdata.DrawerSectionData
import com.selbero.azimov.services.AttendeeService
import io.reactivex.Flowable
import io.reactivex.flowables.GroupedFlowable
import repository.DatabaseRepository
import schedule.ScheduleRepository

/**
 * The data the navigation is built from: the event content, the user's schedule, the attendee
 * state and the beacon state.
 */
data class EventTypeObject(
    val databaseRepository: DatabaseRepository,
    val scheduleRepository: ScheduleRepository,
    val attendeeService: AttendeeService,
    val beaconRepository: BeaconManager
) {

    /**
     * The drawer's sections in menu order, each keyed by its section and holding its links in menu
     * order; none while no event database is open. Read from the event database on subscription.
     */
    fun groups(): Flowable<GroupedFlowable<DrawerSectionData, Flowable<DrawerItemData>>> =
        Flowable.fromCallable { readSections() }
            .flatMapIterable { it }
            .groupBy({ it }, { section -> Flowable.fromCallable { readItems(section) }.flatMapIterable { it } })

    private fun readSections(): List<DrawerSectionData> {
        val database = databaseRepository.database ?: return emptyList()
        val sections = ArrayList<DrawerSectionData>()
        database.rawQuery("SELECT serial, title, pinned FROM menu_section ORDER BY sort_order", arrayOf()).use { cursor ->
            while (cursor.moveToNext()) {
                sections.add(DrawerSectionData(cursor.getInt(0), cursor.getString(1) ?: "", cursor.getInt(2) != 0))
            }
        }
        return sections
    }

    private fun readItems(section: DrawerSectionData): List<DrawerItemData> {
        val database = databaseRepository.database ?: return emptyList()
        val items = ArrayList<DrawerItemData>()
        database.rawQuery("SELECT serial, icon, title, url, options, sort_order FROM menu_item WHERE section_ref = ? ORDER BY sort_order",
            arrayOf(section.id.toString())).use { cursor ->
            while (cursor.moveToNext()) {
                items.add(DrawerItemData(cursor.getInt(0), cursor.getString(1) ?: "", cursor.getString(2) ?: "",
                    Uri.parse(cursor.getString(3) ?: ""), cursor.getString(4) ?: "{}", cursor.getInt(5)))
            }
        }
        return items
    }
}
