package usermodel;

import java.util.Objects;

/**
 * An account of the signed-in user at a login provider: its ids, tokens and the token's expiry.
 * Two accounts are equal when they are of the same kind, provider and user.
 */
public abstract class Account {
    private final String providerId;
    private final String userId;
    private final String token;
    private final String refreshToken;
    private final long expires;

    protected Account(String providerId, String userId, String token, String refreshToken, long expires) {
        this.providerId = providerId;
        this.userId = userId;
        this.token = token;
        this.refreshToken = refreshToken;
        this.expires = expires;
    }

    /** The kind of account: "eb" for the event's own login, another name for other providers. */
    public abstract String getType();

    public String getProviderId() {
        return providerId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpires() {
        return expires;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Account other = (Account) o;
        return Objects.equals(providerId, other.providerId) && Objects.equals(userId, other.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), providerId, userId);
    }
}
