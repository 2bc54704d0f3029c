/*
 * Persists filter values through a FilterLocalDataSource and publishes plain value lists into one
 * subject per repository. observeValues returns that subject after handing K0 a lambda, on the
 * loadFilters(defaults) result, that publishes the loaded values.
 */
package filter

import filters.FilterLocalDataSource
import filtervalues.FilterValue
import lt.r_2
import pu.a_2

open class FilterRepositoryImpl(
    filterId: String,
    private val filterLocalDataSource: FilterLocalDataSource = FilterLocalDataSource(filterId)
) : FilterRepository {

    private var subject = a_2.create<List<*>>()

    /**
     * Both methods go through this, so a subclass can replace the data source.
     */
    protected open fun getFilterLocalDataSource(): FilterLocalDataSource = filterLocalDataSource

    override fun setValues(values: List<FilterValue<*>>) {
        getFilterLocalDataSource().saveAll(values)
        subject.onNext(values.map { it.value })
    }

    override fun observeValues(defaults: List<FilterValue<*>>): r_2<List<*>> {
        val subject = this.subject
        getFilterLocalDataSource().loadFilters(defaults).K0 { values ->
            publishValues(subject, values)
        }
        return subject
    }

    private fun publishValues(subject: a_2<List<*>>, values: List<*>) {
        subject.onNext(values)
    }
}
