/*
 * A provider type with no members of its own, under which the contact request feature is
 * registered and looked up.
 */
package contact.request

import app.providers.Provider

interface ContactRequestFeature : Provider {
}
