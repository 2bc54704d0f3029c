package app.venue

import dto.MapRegionDTO
import dto.VenueDTO
import dto.VenueSerialDTO
import io.reactivex.Single
import results.VenueListResultDTO

/** Provides access to [Venue] information */
interface VenueSource {

    /**
     * Get a list of venues for a given map region
     */
    fun venuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO>

    /**
     * Get a single venue by its original serial
     */
    fun venueByOriginalSerial(venueDTO: VenueDTO): Single<VenueResult>

    /**
     * Get a single venue by its serial
     */
    fun venueBySerial(venueSerialDTO: VenueSerialDTO): Single<VenueResult>
}
