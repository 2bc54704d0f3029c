package personaltime

import io.reactivex.Observable

/**
 * The user's personal times.
 */
interface PersonalTimeRepository {
    fun personalTimes(): Observable<PersonalTime>
}
