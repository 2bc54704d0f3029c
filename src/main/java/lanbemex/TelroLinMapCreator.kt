package lanbemex

import search.SearchProvider

/**
 * Its fully qualified class name is the key LanbeMexRegistrar registers under in the search
 * registry.
 */
interface TelroLinMapCreator : SearchProvider {
    val component: LanbeMexComponent
}
