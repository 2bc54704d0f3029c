package app.today.greeting

import app.image.TodayImageSource
import com.pritelor.core.user.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Whether a user is signed in, for the Today screen: read from the user session at once and again with every tick of
 * the time source (the bus delivers logins only to the greeting's own class).
 */
open class TodayUserUseCase(
    private val userManager: UserSession,
    semantics: TodaySemantics,
    imageStore: TodayImageSource,
    private val currentTimeFlow: TimeSource,
) : TodayGreetingUseCase(userManager, semantics, imageStore, currentTimeFlow) {

    /** True while the session holds a user (an id other than -1). */
    open fun isSignedIn(): Flow<Boolean> = currentTimeFlow.currentTime()
        .map { userManager.state.let { it != null && it.id != -1L } }
        .distinctUntilChanged()
}
