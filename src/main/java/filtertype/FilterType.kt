package filtertype

/**
 * The kind of widget a filter item is shown with.
 */
enum class FilterType {
    /** A range of minutes of the day (an IntRange value). */
    TimeRange,

    /** A list of checkable tree items (a list of keys). */
    Checklist,

    /** One expandable group of chips (a list of keys). */
    Group
}
