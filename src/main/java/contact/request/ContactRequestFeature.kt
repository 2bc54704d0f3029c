package contact.request

import app.providers.Provider as Feature

/**
 * Marker type used as the key when looking up the contact request provider.
 */
interface ContactRequestFeature : Feature {
}
