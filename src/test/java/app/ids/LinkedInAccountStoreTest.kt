package app.ids

import app.linkedin.api.LinkedInSession
import com.selbero.azimov.Controller
import com.selbero.azimov.model.GlobalPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Controller::class)
class LinkedInAccountStoreTest {

    private val store = LinkedInAccountStore { GlobalPrefs.getInstance() }

    @Test
    fun aSavedSessionLoadsBackUntilItIsCleared() {
        store.saveAccount(LinkedInSession("user", "token", null, 42L))
        store.setAuthorizedScope("r_liteprofile")

        val loaded = store.loadAccount()!!
        assertEquals("user", loaded.userId)
        assertEquals("token", loaded.accessToken)
        assertNull(loaded.refreshToken)
        assertEquals(42L, loaded.expiresAt)
        assertEquals("r_liteprofile", store.getAuthorizedScope())

        store.saveAccount(null)
        assertNull(store.loadAccount())
        assertNull(store.getAuthorizedScope())
    }

    @Test
    fun aUserWithoutAnAccessTokenHasNoSession() {
        GlobalPrefs.getInstance().putString("com.pritelor.integration.linkedin.account.userid", "user")

        assertNull(store.loadAccount())
    }
}
