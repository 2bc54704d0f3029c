package app.today.greeting

/**
 * The part of the day that the Today greeting and its images follow.
 */
enum class TimePeriod {
    Morning,
    Afternoon,
    Evening,
}
