package accounts;

import app.core.SyncPrefs;

import com.pritelor.core.user.UserSession;
import com.pritelor.core.user.UserToken;

import usermodel.Account;
import usermodel.UserState;

/**
 * The API token of a session: the token of its event ("eb") account, which the session keeps in
 * the user's sync preferences.
 */
public final class TokenStore {

    private static final TokenStore INSTANCE = new TokenStore();

    private TokenStore() {
    }

    public static TokenStore getInstance() {
        return INSTANCE;
    }

    /** Forgets the stored token of the current user. */
    public void clear() {
        SyncPrefs.getUserPrefs().remove("Sync_token");
    }

    /** Null when the session has no signed-in state or no event account. */
    public static UserToken get(UserSession session) {
        UserState state = session != null ? session.getState() : null;
        if (state != null && state.getAccounts() != null) {
            for (Account account : state.getAccounts()) {
                if ("eb".equals(account.getType())) {
                    return new UserToken(account.getToken());
                }
            }
        }
        return null;
    }
}
