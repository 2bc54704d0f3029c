package app.today.greeting

import app.today.view.AdvertisingBannerObject
import app.today.view.TodayHeaderVM
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * The Today header: the greeting with its images, and the carousel's cards.
 *
 * @param localStore the Today texts
 * @param cacheNamespace the event the header belongs to
 */
open class TodayHeaderUseCase(
    val localStore: TodaySemantics,
    private val cacheNamespace: String,
    private val greetingUseCase: TodayGreetingUseCase,
) {

    open fun getHeader(cards: Flow<List<AdvertisingBannerObject>>): Flow<TodayHeaderVM> =
        combine(greetingUseCase.getGreeting(), cards) { greeting, carousel ->
            TodayHeaderVM(greeting.text, greeting.imageAssets, carousel)
        }
}
