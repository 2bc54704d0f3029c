package search

/**
 * The providers that plugins register with search, each under the name of its type.
 */
class SearchRegistry {

    private val providers = HashMap<String, SearchProvider>()

    fun register(name: String, provider: SearchProvider) {
        providers[name] = provider
    }

    fun getByName(name: String): SearchProvider? = providers[name]
}
