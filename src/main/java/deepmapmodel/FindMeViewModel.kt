package deepmapmodel

/**
 * Whether the venue section's map looks for the user's place.
 */
data class FindMeViewModel(val isEnabled: Boolean)
