/*
 * Answers venue lookups from the local database, and each public method wraps its work in an
 * RxJava Single. For a map region, venues are queried first. Their serials then drive a
 * favorite-venue lookup and, when the config flag allows, an event-type and index-favorite lookup;
 * the union of both sets marks each venue's favorite flag. Single-venue lookups build a Venue
 * model from a serial and check that it resolved. A miss, or an SQLException in the region query,
 * goes out as a Failure value through onSuccess rather than as a stream error.
 */
package app.venue

import android.database.SQLException
import app.config.AppConfig
import app.data2.DatabaseManager
import app.util.SqlQuery
import com.selbero.azimov.model.DatabaseHelper
import com.selbero.azimov.model.Venue
import dto.MapRegionDTO
import dto.VenueDTO
import dto.VenueSerialDTO
import io.reactivex.SingleEmitter
import io.reactivex.Single
import results.VenueListResultDTO

/** Service class to get venue information */
class VenueRepository: VenueSource {

    /**
     * Maps each event type serial to the venue it references, limited to the given venues. The key
     * is read as an integer and rendered as text to match the IndexFavorites lookup; a repeated
     * event type serial overwrites the earlier entry.
     */
    private fun loadEventVenueSerials(venueSerials: List<VenueObject>): Map<String/*EventTypeSerial*/, String/*VenueSerial*/> {
        // Get Serial (eventtype) + venue Serial.
        val venueEventTypeQuerySelection = arrayOf(
                "event_type.serial as _id", "venue_ref"
        )

        val venueEventTypeQueryStr = SqlQuery.Builder()
                .table("event_type")
                .columns(venueEventTypeQuerySelection)
                .where("venue_ref IN (${venueSerials.joinToString(separator = ",") { "${it.id}" }})")
                .build()

        return mutableMapOf<String, String>().also {
            // If getDatabase() or rawQuery yields null, the map stays empty instead of failing,
            // and use closes the cursor after the loop.
            DatabaseHelper.getDatabase()?.rawQuery(venueEventTypeQueryStr)?.use { resultSet ->

                val vetePos = venueEventTypeQuerySelection.indexOf("event_type.serial as _id")
                val serialPos = venueEventTypeQuerySelection.indexOf("venue_ref")

                while (resultSet.moveToNext()) {
                    it[resultSet.getInt(vetePos).toString()] = resultSet.getString(serialPos)
                }
            }
        }
    }

    /**
     * Returns the given venues' serials that have an active favorite row (active of 1 or more).
     * Each is read as an integer and rendered as text, so it compares equal to VenueObject.id,
     * which is built the same way.
     */
    private fun loadFavoriteVenueSerials(venueSerials: List<VenueObject>): List<String> {
        val favoriteVenueQuery = arrayOf("serial")
        val favVenueQueryStr = SqlQuery.Builder()
                .table("VenueFavorites")
                .columns(favoriteVenueQuery)
                .where("active>=1 AND serial IN (${venueSerials.joinToString(separator = ","){it.id}})")
                .build()
        var db = DatabaseManager.getInstance().writableDatabase
        return mutableListOf<String>().apply {

            db.rawQuery(favVenueQueryStr.sql, null)?.use { resultSet ->
                val favoritesSerialPos = favoriteVenueQuery.indexOf("serial")
                while (resultSet.moveToNext()) {
                    this.add(resultSet.getInt(favoritesSerialPos).toString())
                }
            }
        }
    }

    /**
     * Checks which event type serials (the map keys) are active index favorites, then re-keys the
     * answer by venue serial. Example: {"7" to "3", "9" to "5"} with only 7 favorited gives {"3"
     * to true, "5" to false}.
     */
    private fun loadIndexFavoriteFlags(
        venueEventTypes: Map<String, String>
    ): Map<String, Boolean> {

        val indexFavoriteQuery = arrayOf("serial")

        val indexFavoriteQueryStr = SqlQuery.Builder()
                .table("IndexFavorites")
                .columns(indexFavoriteQuery)
                .where("active>=1 AND serial IN (${venueEventTypes.entries.joinToString(separator = ","){it.key}})")
                .build()
        var db = DatabaseManager.getInstance().writableDatabase

        val indexFavoriteSet = mutableListOf<String>().apply {
            db.rawQuery(indexFavoriteQueryStr.sql, null)?.use { resultSet ->
                val indexSerialPos = indexFavoriteQuery.indexOf("serial")
                while (resultSet.moveToNext()) {
                    val typeSerial = resultSet.getInt(indexSerialPos).toString()
                    this.add(typeSerial)
                }
            }
        }
        // venue serial -> whether its event type is an index favorite
        return venueEventTypes.entries.map {
            // If two event types point at the same venue, toMap keeps the last pair. So {"7" to
            // "3", "9" to "3"} with only 7 favorited yields "3" to false.
            it.value to indexFavoriteSet.contains(it.key)
        }.toMap()
    }

    private fun resolveVenueByOriginalSerial(
        venueDTO: VenueDTO,
        emitter: SingleEmitter<VenueResult>
    ) {
        val serial = Venue.findSerial(
            venueDTO.originalSerial
        )

        // Venue.findSerial signals a miss with -1, and the miss still reaches subscribers through
        // onSuccess as a Failure value.
        if (serial != -1L) {
            val venue = Venue(
                serial
            )

            // force load
            venue.name()

            emitter.onSuccess(
                VenueResult.Success(
                    venue
                )
            )
        } else {
            emitter.onSuccess(
                VenueResult.Failure(
                    IllegalArgumentException("A venue does not exist with the given original_serial")
                )
            )
        }
    }

    private fun resolveVenueBySerial(
        venueSerialDTO: VenueSerialDTO,
        result: SingleEmitter<VenueResult>
    ) {
        val venue = Venue(
            venueSerialDTO.serial
        )

        // A Venue is built for any serial, so existence is judged by whether it resolved an
        // original serial; null is reported as a Failure.
        if (venue.originalSerial != null) {
            result.onSuccess(
                VenueResult.Success(
                    venue
                )
            )
        } else {
            result.onSuccess(
                VenueResult.Failure(
                    IllegalArgumentException("A valid venue does not exist with the given serial")
                )
            )
        }
    }

    /**
     * Lists the venues linked to the map region, sorted by name, with favorite left false for
     * emitVenueListResult to fill in.
     */
    private fun queryVenuesByMapRegion(
        mapRegionDTO: MapRegionDTO
    ): List<VenueObject> {
        val venueQuerySelection = arrayOf(
                "venue.serial as _id", "venue.original_serial", "venue.name", "venue.subtitle", "venue.picture_url"
        )
        val venuesQueryStr = SqlQuery.Builder()
                .table("venue LEFT JOIN venue_map_region_links ON venue.serial = venue_map_region_links.venue")
                .columns(venueQuerySelection)
                .where("venue_map_region_links.map_region = ${mapRegionDTO.id}")
                .orderBy("venue.name")
                .build()

        return mutableListOf<VenueObject>().apply {
            DatabaseHelper.getDatabase()?.rawQuery(venuesQueryStr)?.use { resultSet ->
                val serialPos = venueQuerySelection.indexOf("venue.serial as _id")
                val originalSerialPos = venueQuerySelection.indexOf("venue.original_serial")
                val namePos = venueQuerySelection.indexOf("venue.name")
                val subtitlePos = venueQuerySelection.indexOf("venue.subtitle")
                val pictureUrlPos = venueQuerySelection.indexOf("venue.picture_url")

                while (resultSet.moveToNext()) {
                    val intSerial = resultSet.getInt(serialPos).toString()
                    // Rows without an original_serial are skipped because VenueObject requires
                    // one. A missing name or subtitle becomes an empty string, while a missing
                    // picture URL stays null.
                    if (!resultSet.isNull(originalSerialPos)) {
                        val originalSerial = resultSet.getString(originalSerialPos)
                        val title = if (!resultSet.isNull(namePos)) {
                            resultSet.getString(namePos)
                        } else {
                            ""
                        }
                        val subtitle = if (!resultSet.isNull(subtitlePos)) {
                            resultSet.getString(subtitlePos)
                        } else {
                            ""
                        }
                        val picUrl = if (!resultSet.isNull(pictureUrlPos)) {
                            resultSet.getString(pictureUrlPos)
                        } else {
                            null
                        }
                        this.add(
                            VenueObject(intSerial, originalSerial, title, subtitle, picUrl, false)
                        )
                    }
                }
            }
        }
    }

    private fun emitVenueListResult(
        mapRegionDTO: MapRegionDTO,
        source: SingleEmitter<VenueListResultDTO>
    ) {
        try {
            // Runs first because every later query is keyed by the serials of these venues.
            val venues = queryVenuesByMapRegion(
                mapRegionDTO
            )

            val favoriteVenueSerials = loadFavoriteVenueSerials(
                venues
            ).toMutableSet()

            // With the flag on, a venue also counts as favorite when an event type referencing it
            // is an index favorite. Both sources merge into one set, so duplicates collapse.
            if (AppConfig.isVenueFallthroughToEventType()) {
                val venueEventTypes = loadEventVenueSerials(
                    venues
                )

                val indexFavoriteEntries = loadIndexFavoriteFlags(
                    venueEventTypes
                )

                favoriteVenueSerials += indexFavoriteEntries.filterValues {
                    it
                }.map {
                    it.key
                }
            }

            source.onSuccess(
                VenueListResultDTO.Success(
                    venues.map {
                        // copy changes only favorite, so the list keeps the name order from the
                        // query.
                        it.copy(
                            favorite = favoriteVenueSerials.contains(it.id)
                        )
                    }
                )
            )

        } catch (error: SQLException) {

            // Only SQLException becomes a Failure value; any other exception escapes the lambda,
            // and Single.create delivers it as an error.
            source.onSuccess(
                VenueListResultDTO.Failure(
                    error
                )
            )
        }
    }

    override fun venuesForMapRegion(
        mapRegionDTO: MapRegionDTO
    ): Single<VenueListResultDTO> {
        // Single.create defers the work until subscription, and each new subscription reruns all
        // the queries on the subscriber's scheduler.
        return Single.create { source ->
            emitVenueListResult(mapRegionDTO,
                source
            )


        }
    }

    override fun venueByOriginalSerial(
        venueDTO: VenueDTO
    ): Single<VenueResult> {
        return Single.create { emitter ->
            resolveVenueByOriginalSerial(venueDTO,
                emitter
            )
        }
    }

    override fun venueBySerial(
        venueSerialDTO: VenueSerialDTO
    ): Single<VenueResult> {
        return Single.create { result ->
            resolveVenueBySerial(venueSerialDTO,
                result)
        }
    }
}
