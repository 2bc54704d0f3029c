package contact.request

import feature.Feature

/**
 * Marker type used as the key when looking up the contact request provider.
 */
interface ContactRequestFeature : Feature {
}
