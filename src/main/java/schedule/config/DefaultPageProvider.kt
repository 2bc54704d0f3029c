/*
 * Picks which schedule pages to show. Each read of the pages list indexes the available page
 * transformers by their item's url type. It then walks the configured JSON array of page names and
 * keeps, in the array's order, each transformer whose url type equals an entry.
 */
package schedule.config

import app.sessions.SingleItemTransformer
import app.util.LogUtil
import org.json.JSONArray
import org.json.JSONException

class DefaultPageProvider(
    private val scheduleConfig: ScheduleConfig,
    private val allPageUseCaseProvider: () -> Set<SingleItemTransformer>
) {
    val pages: List<SingleItemTransformer>
        get() {
            // Create map of urlType to SingleItemTransformer
            val pageMap: Map<Any?, SingleItemTransformer> = allPageUseCaseProvider.invoke()
                .associateBy { it.item.urlType }

            // Create list of pages to return
            val pageList = mutableListOf<SingleItemTransformer>()

            // Parse JSON of pages
            val pagesJsonArray = try {
                JSONArray(scheduleConfig.pagesJson)
            } catch (e: JSONException) {
                LogUtil.logTrace(
                    "DefaultPageUseCaseProvider",
                    "Could not parse schedule page configuration. " +
                            "Falling back to default pages."
                )
                // A malformed configuration falls back to a fixed two-page list.
                JSONArray(PAGES_FALLBACK)
            }

            // Loop thru Json array and add necessary page(s)
            repeat(pagesJsonArray.length()) { i ->
                val page = pagesJsonArray.get(i)
                // Entries with no matching transformer are dropped, and a repeated entry adds the
                // same transformer twice.
                if (pageMap.containsKey(page)) {
                    pageMap[page]?.let { pageList.add(it) }
                }
            }
            return pageList
        }

    companion object {
        private const val PAGES_FALLBACK = "[\"schedule\", \"my_agenda\"]"
    }
}
