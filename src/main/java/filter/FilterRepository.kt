/*
 * Contract for storing filter values and observing them, with the observation seeded by defaults.
 */
package filter

import filtervalues.FilterValue
import lt.r_2

interface FilterRepository {
    fun setValues(values: List<FilterValue<*>>)
    fun observeValues(defaults : List<FilterValue<*>>) : r_2<List<*>>
}
