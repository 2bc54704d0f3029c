package usermodel;

import java.util.List;
import java.util.Set;

/**
 * The signed-in user as the session holds it: the attendee id, the profile, the roles (items) and
 * the accounts. Never changed in place.
 */
public class UserState {
    private final long id;
    private final UserProfile profile;
    private final List<ListItem> items;
    private final Set<Account> accounts;

    public UserState(long id, UserProfile profile, List<ListItem> items, Set<Account> accounts) {
        this.id = id;
        this.profile = profile;
        this.items = items;
        this.accounts = accounts;
    }

    public long getId() {
        return id;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public List<ListItem> getItems() {
        return items;
    }

    public Set<Account> getAccounts() {
        return accounts;
    }
}
