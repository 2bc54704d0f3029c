package app.today.greeting

import app.image.TodayImageSource
import app.today.view.AdvertisingBannerObject
import app.today.view.TodayCarouselCard
import com.pritelor.core.user.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The cards of the Today header's carousel: a sign-in card while no user is signed in, then a card that leads to the
 * schedule.
 *
 * @param localStore the texts of the cards
 * @param cacheNamespace the event the state belongs to
 */
open class TodayStateUseCase(
    private val localStore: TodaySemantics,
    private val cacheNamespace: String,
    private val userManager: UserSession,
    semantics: TodaySemantics,
    imageStore: TodayImageSource,
    private val currentTimeFlow: TimeSource,
) : TodayGreetingUseCase(userManager, semantics, imageStore, currentTimeFlow) {

    /** The cards, again whenever a tick of the time source finds the user signed in or out. */
    open fun getCards(): Flow<List<AdvertisingBannerObject>> =
        currentTimeFlow.currentTime().map { userManager.state.let { it != null && it.id != -1L } }.distinctUntilChanged().map { signedIn ->
            if (signedIn) {
                listOf(
                    TodayCarouselCard(
                        localStore.getScheduleCardHeader(),
                        localStore.getScheduleCardBody(),
                        localStore.getScheduleCardActionText(),
                        TodayCarouselCard.SCHEDULE_PATH,
                    )
                )
            } else {
                listOf(
                    TodayCarouselCard(
                        localStore.getLoginCardHeader(),
                        localStore.getLoginCardBody(),
                        localStore.getLoginCardActionText(),
                        TodayCarouselCard.LOGIN_PATH,
                    )
                )
            }
        }
}
