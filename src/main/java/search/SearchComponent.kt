package search

import app.providers.Provider

/**
 * The search part of the product, which search plugins register with.
 */
interface SearchComponent : Provider {
    val searchRegistry: SearchRegistry
}
